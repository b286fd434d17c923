#------------------------------------------------------------------------------
#                         PRE- AND POST-PROCESSING
#------------------------------------------------------------------------------

# BUILD_PRE_PROCESS runs before anything is built and BUILD_POST_PROCESS after
# the ELF is made; both are set in the generated section.
.PHONY : build_pre_process build_post_process
build_pre_process :
	$(BUILD_PRE_PROCESS)

build_post_process :
	$(BUILD_POST_PROCESS)
