#------------------------------------------------------------------------------
#                              PATH FUNCTION
#------------------------------------------------------------------------------

# $(call adjust-path,PATH) gives PATH with forward slashes and without
# surrounding blanks. The generated section names its source directories
# through it (SRC_DIR_NN), so it is defined before that section.
adjust-path = $(strip $(subst \,/,$(1)))
