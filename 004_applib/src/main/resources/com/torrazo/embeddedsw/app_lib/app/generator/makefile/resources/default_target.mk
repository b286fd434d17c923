#------------------------------------------------------------------------------
#                              DEFAULT TARGET
#------------------------------------------------------------------------------

# "make" without a target makes "all"; its prerequisites are given in the
# target rules below.
.PHONY : all
all :
