#------------------------------------------------------------------------------
#                         GENERATED SETTINGS START
#------------------------------------------------------------------------------
# The lines between the two markers below are written by
# nios2-app-generate-makefile. Change them with nios2-app-update-makefile,
# which edits only these lines and keeps the rest of this file as it is.

#START GENERATED
#END GENERATED

#------------------------------------------------------------------------------
#                         GENERATED SETTINGS END
#------------------------------------------------------------------------------
