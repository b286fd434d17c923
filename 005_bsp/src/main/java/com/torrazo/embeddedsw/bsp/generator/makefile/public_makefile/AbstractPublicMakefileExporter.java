/*
 * Renders the public BSP makefile text from a PublicMakefileDataSet. export writes the type,
 * version and build-number headers, then appends sections in a fixed order: public variables with
 * their derived flags, optional newlib paths, include directories, libraries, ALT_CPPFLAGS and
 * ALT_CFLAGS additions, and setting-produced definitions. Each section after the public variables
 * opens with startMakefileBlock and is left out entirely when its data is empty.
 * addPublicVariables sets two newlib flags on the instance that addNewlibVariables reads
 * afterwards, so the two must run in that order.
 */
package com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile;

import com.torrazo.embeddedsw.utilities.generator.makefile.MakefileUtils;
import com.torrazo.utilities.AltFile;

import java.io.File;
import java.util.Set;

public abstract class AbstractPublicMakefileExporter implements
	IPublicMakefileExporter
{
    /**
     * May be null, in which case export produces an empty string.
     */
    private final PublicMakefileDataSet dataSet;

    private final String publicMakefileNewlibConfigHeaderText = "#                 CUSTOM NEWLIB LIBRARY & INCLUDE PATHS";
    /**
     * The empty comment paragraphs still make startMakefileBlock emit a blank line.
     */
    private final String publicMakefileNewlibConfigCommentParagraph = "";
    private final String publicMakefileIncludePathHeaderText = "#                 SOFTWARE COMPONENT & DRIVER INCLUDE PATHS";
    private final String publicMakefileIncludePathCommentParagraph = "";
    private final String publicMakefileAltCppflagsAdditionsHeaderText = "#        SOFTWARE COMPONENT & DRIVER PRODUCED ALT_CPPFLAGS ADDITIONS";
    private final String publicMakefileAltCflagsAdditionsHeaderText = "#        SOFTWARE COMPONENT & DRIVER PRODUCED ALT_CFLAGS ADDITIONS";
    private final String publicMakefileCustomLinesCommentParagraph = "";
    private final String publicMakefileSoftwareConfigHeaderText = "#        SOFTWARE COMPONENT & DRIVER SETTING-PRODUCED DEFINITIONS";
    private final String publicMakefileSoftwareConfigCommentParagraph = "";
    private final String publicMakefileLibraryHeaderText = "#             SOFTWARE COMPONENT & DRIVER-PROVIDED LIBRARIES";
    private final String publicMakefileLibraryCommentParagraph = "";

    protected final String lineSeparator = System
	    .getProperty("line.separator");

    /**
     * Set while public variables are emitted and read when deciding on the newlib block. Neither
     * is cleared, so a second export on the same instance keeps the earlier values.
     */
    private boolean isCustomNewlibFlags = false;
    private boolean isCompileNewlib = false;

    public AbstractPublicMakefileExporter(final PublicMakefileDataSet dataSet)
    {
	this.dataSet = dataSet;
    }

    @Override
    public String export()
    {
	// With no data set the result is an empty string, not a makefile holding only headers.
	if (dataSet == null)
	{
	    return "";
	}
	final StringBuffer sBuffer = new StringBuffer();
	sBuffer.append(lineSeparator);

	// Add make file headers
	MakefileUtils.injectType(
		sBuffer,
		MakefileUtils.MakefileType.BSP_PUBLIC_MAKEFILE);
	MakefileUtils.injectVersion(sBuffer);
	MakefileUtils.injectBuildNumber(sBuffer);

	// public settings
	addPublicVariables(sBuffer);

	// newlib settings
	addNewlibVariables(sBuffer);

	// include paths
	addIncludePaths(sBuffer);

	// Library list (module driver generated libraries)
	addSwPackageLibraries(sBuffer);

	// ALT_CPPFLAGS additions
	addAltCppflagsAdditions(sBuffer);

	// ALT_CFLAGS additions
	addAltCflagsAdditions(sBuffer);

	// software setting assignments
	addSwSettingAssignments(sBuffer);
	return sBuffer.toString();
    }

    public void startMakefileBlock(
	    final StringBuffer sBuffer,
	    final String headerMessage,
	    final String commentParagraph)
    {
	// Each block is a blank line, a separator, the header, another separator, then the paragraph
	// line; an empty paragraph still leaves one blank line.
	final String makefileCommentBlockSeparator = "#------------------------------------------------------------------------------";
	sBuffer.append(lineSeparator);
	sBuffer.append(makefileCommentBlockSeparator
		+ lineSeparator);
	sBuffer.append(headerMessage
		+ lineSeparator);
	sBuffer.append(makefileCommentBlockSeparator
		+ lineSeparator);
	sBuffer.append(commentParagraph
		+ lineSeparator);// text for comment paragraph, if needed
    }

    public void addSwSettingAssignments(final StringBuffer sBuffer)
    {
	final Set<String> swAssignments = dataSet.getSwSettingAssignments();
	// No header is written when there are no assignments. Entries are appended verbatim, one per
	// line, in the set's iteration order.
	if (swAssignments.size() > 0)
	{
	    startMakefileBlock(
		    sBuffer,
		    publicMakefileSoftwareConfigHeaderText,
		    publicMakefileSoftwareConfigCommentParagraph);

	    for (final String assignment : swAssignments)
	    {
		sBuffer.append(assignment);
		sBuffer.append(lineSeparator);
	    }
	}
    }

    private void addSwPackageLibraries(final StringBuffer sBuffer)
    {
	final Set<String> libs = dataSet.getSwPackageLibraries();
	if (libs.size() > 0)
	{
	    startMakefileBlock(
		    sBuffer,
		    publicMakefileLibraryHeaderText,
		    publicMakefileLibraryCommentParagraph);

	    for (String lib : libs) {
		lib = AltFile.goodSlash(lib);
		//separate the lib name, get rid of lib prefix.
		File libFile = new File (lib);
		String libFilename  = libFile .getName();
		String libPath = libFile.getParent();
		// Drops the first three characters of the file name and everything from its last dot:
		// "drivers/libfoo.a" gives ALT_LIBRARY_DIRS += $(ALT_LIBRARY_ROOT_DIR)/drivers and
		// ALT_BSP_DEP_LIBRARY_NAMES += foo. A name without a dot, or with its last dot before
		// index 3, makes substring throw StringIndexOutOfBoundsException.
		libFilename = libFilename.substring(3, libFilename.lastIndexOf("."));
		sBuffer.append("ALT_LIBRARY_DIRS += $(ALT_LIBRARY_ROOT_DIR)/" + libPath);
		sBuffer.append(lineSeparator);
		sBuffer.append("ALT_BSP_DEP_LIBRARY_NAMES += " + libFilename);
		sBuffer.append(lineSeparator);
	    }
	}
    }

    private void addIncludePaths(final StringBuffer sBuffer)
    {
	final Set<String> includePaths = dataSet.getIncludePaths();
	if (includePaths.size() > 0)
	{
	    startMakefileBlock(
		    sBuffer,
		    publicMakefileIncludePathHeaderText,
		    publicMakefileIncludePathCommentParagraph);

	    for (final String includePath : includePaths)
	    {	
		// Each include path is written as given, relative to $(ALT_LIBRARY_ROOT_DIR).
		sBuffer.append("ALT_INCLUDE_DIRS += $(ALT_LIBRARY_ROOT_DIR)/" + includePath);
		sBuffer.append(lineSeparator);
	    }
	}
    }

    private void addAltCppflagsAdditions(final StringBuffer sBuffer)
    {
	final Set<String> customAltCppflagsAdditions = dataSet
		.getAltCppflagsAdditions();
	// ALT_CPPFLAGS and ALT_CFLAGS additions get separate blocks that share one empty comment
	// paragraph; each addition is appended unquoted on its own line.
	if (customAltCppflagsAdditions.size() > 0)
	{
	    startMakefileBlock(
		    sBuffer,
		    publicMakefileAltCppflagsAdditionsHeaderText,
		    publicMakefileCustomLinesCommentParagraph);

	    for (final String altCppflagAddition : customAltCppflagsAdditions)
	    {
		sBuffer.append("ALT_CPPFLAGS += " + altCppflagAddition);
		sBuffer.append(lineSeparator);
	    }
	}
    }

    private void addAltCflagsAdditions(final StringBuffer sBuffer)
    {
	final Set<String> customAltCflagsAdditions = dataSet
		.getAltCflagsAdditions();
	if (customAltCflagsAdditions.size() > 0)
	{
	    startMakefileBlock(
		    sBuffer,
		    publicMakefileAltCflagsAdditionsHeaderText,
		    publicMakefileCustomLinesCommentParagraph);

	    for (final String altCflagAddition : customAltCflagsAdditions)
	    {
		sBuffer.append("ALT_CFLAGS += " + altCflagAddition);
		sBuffer.append(lineSeparator);
	    }
	}
    }

    private void addPublicVariables(final StringBuffer sBuffer)
    {
	// The JDI and SOPCINFO file variables come before the other public variables and are written
	// only when their filenames are set.
	if (dataSet.getJdiFilename() != null)
	{
	    addSystemConsoleFileVariables(
		    sBuffer,
		    dataSet.getJdiFilename(),
		    "Quartus Generated JDI File. Required for resolving node instance ID's with design component names.",
		    "JDI_FILE");
	}

	if (dataSet.getSopcinfoFilename() != null)
	{
	    addSystemConsoleFileVariables(
		    sBuffer,
		    dataSet.getSopcinfoFilename(),
		    "Qsys--generated SOPCINFO file. Required for resolving node instance ID's with design component names.",
		    "SOPCINFO_FILE");
	}

	for (final PublicMakefileDataSet.PublicMakeVariable makeVariable : dataSet
		.getPublicVariables())
	{
	    final String displayName = makeVariable.displayName;
	    final String value = makeVariable.value;
	    final String description = makeVariable.description;

	    // Each public variable gets its wrapped description, then an optional short echo comment,
	    // then whatever addFlags derives from it, then a blank line.
	    MakefileUtils.addWrappedMakeComment(sBuffer, description);
	    sBuffer.append(lineSeparator);

	    // Short, non-empty values are echoed as a comment: display name "CPU_NAME" with value
	    // "cpu0" gives "# setting CPU_NAME is cpu0". Values of 40 or more characters are not
	    // echoed.
	    if (!value.equals("") && value.length() < 40)
	    {
		final String comment = String.format(
			"# setting %s is %s\n",
			displayName,
			value);
		sBuffer.append(comment);
	    }

	    addFlags(sBuffer, displayName, value);

	    // If make variable is hal.custom_newlib_flags engage custom
	    // newlib support...
	    if (displayName.equalsIgnoreCase("hal.custom_newlib_flags"))
	    {
		// Custom newlib flags turn on the newlib block for any value other than "none" in any
		// case. COMPILE_NEWLIB needs "true" in any case or exactly "1".
		if (!value.equalsIgnoreCase("none"))
		{
		    isCustomNewlibFlags = true;
		}
	    }
	    else
		if (displayName.equalsIgnoreCase("COMPILE_NEWLIB")
			&& (value.equalsIgnoreCase("true") || value
				.equals("1")))
		{
		    isCompileNewlib = true;
		}
	    sBuffer.append(lineSeparator);
	}
    }

    private void addNewlibVariables(final StringBuffer sBuffer)
    {
	// Either flag produces one fixed block that points the include and library directories at the
	// newlib tree under $(BSP_ROOT_DIR).
	if (isCustomNewlibFlags || isCompileNewlib)
	{
	    startMakefileBlock(
		    sBuffer,
		    publicMakefileNewlibConfigHeaderText,
		    publicMakefileNewlibConfigCommentParagraph);

	    sBuffer.append("NEWLIB_DIR = $(BSP_ROOT_DIR)/newlib");
	    sBuffer.append(lineSeparator);
	    sBuffer.append("ALT_INCLUDE_DIRS += $(NEWLIB_DIR)/nios2-elf/include");
	    sBuffer.append(lineSeparator);
	    sBuffer.append("ALT_LIBRARY_DIRS += $(NEWLIB_DIR)/nios2-elf/lib");
	    sBuffer.append(lineSeparator);
	}
    }

    // Adds a commented make variable pointing at the given file, using forward
    // slashes and prefixing relative paths with the BSP root directory.
    private void addSystemConsoleFileVariables(
	    final StringBuffer sBuffer,
	    String filePath,
	    final String comment,
	    final String makeVariable)
    {
	if (filePath != null)
	{
	    // we want unified slashes within our makefiles so we can identify
	    // delimiters
	    filePath = filePath.replace(File.separatorChar, '/');
	}

	MakefileUtils.addWrappedMakeComment(sBuffer, comment);
	sBuffer.append(lineSeparator);

	// A relative path is anchored at $(ABS_BSP_ROOT_DIR): "q/top.jdi" becomes "JDI_FILE :=
	// $(ABS_BSP_ROOT_DIR)/q/top.jdi", while an absolute path is written as is. java.io.File judges
	// whether a path is absolute by the rules of the platform it runs on.
	final File syscFile = new File(filePath);
	String fileMakeVar = makeVariable + " := ";

	if (!syscFile.isAbsolute())
	{
	    fileMakeVar += "$(ABS_BSP_ROOT_DIR)/";
	}

	fileMakeVar += filePath;

	sBuffer.append(fileMakeVar);

	sBuffer.append(lineSeparator);
	// The second separator leaves a blank line after the assignment.
	sBuffer.append(lineSeparator);
    }

    protected void addFlags(
	    final StringBuffer sBuffer,
	    final String displayName,
	    final String value)
    {
	// Display names are matched case-insensitively and at most one branch applies; a name not
	// listed here adds no flags.
	if (displayName.equalsIgnoreCase("BSP_TYPE"))
	{
	    sBuffer.append("BSP_TYPE := " + value);
	    sBuffer.append(lineSeparator);

	}
	else
	    if (displayName.equalsIgnoreCase("BSP_CRT0"))
	    {
		sBuffer.append("BSP_CRT0 := " + value);
		sBuffer.append(lineSeparator);
	    }
	    else
		if (displayName.equalsIgnoreCase("BSP_SYS_LIB"))
		{
		    sBuffer.append("BSP_SYS_LIB := " + value);
		    sBuffer.append(lineSeparator);
		    // The thread model is the part of the value before its first "_bsp": "abc_bsp" gives
		    // --thread_model abc. A value without "_bsp" makes substring throw.
		    final String osName = value.substring(0, value
			    .indexOf("_bsp"));
		    sBuffer.append("ELF_PATCH_FLAG  += --thread_model "
			    + osName);
		    sBuffer.append(lineSeparator);

		}
		else
		    if (displayName.equalsIgnoreCase("SOPC_NAME"))
		    {
			sBuffer.append("SOPC_NAME := " + value);
			sBuffer.append(lineSeparator);
		    }
		    else
			if (displayName.equalsIgnoreCase("CDX"))
			{
			    // CDX and BMX add their flag only for "true" in any case or exactly "1"; any other
			    // value adds nothing.
			    if (value.equalsIgnoreCase("true")
				    || value.equals("1"))
			    {
				sBuffer.append("ALT_CFLAGS += -mcdx");
				sBuffer.append(lineSeparator);
			    }

			}
			else
			    if (displayName.equalsIgnoreCase("BMX"))
			    {
				if (value.equalsIgnoreCase("true")
					|| value.equals("1"))
				{
				    sBuffer.append("ALT_CFLAGS += -mbmx");
				    sBuffer.append(lineSeparator);
				}
			    }
			    else
				if (displayName.equalsIgnoreCase("HARDWARE_MULTIPLY"))
				{
				    // Hardware multiply is on by default: only "false" or "0" emits -mno-hw-mul.
				    // Hardware mulx, below, is off by default: only "true" or "1" emits -mhw-mulx.
				    if (value.equalsIgnoreCase("false")
					    || value.equals("0"))
					sBuffer.append("ALT_CFLAGS += -mno-hw-mul");
				    else
					sBuffer.append("ALT_CFLAGS += -mhw-mul");
				    sBuffer.append(lineSeparator);

				}
				else
				    if (displayName.equalsIgnoreCase("HARDWARE_MULX"))
				    {
					if (value.equalsIgnoreCase("true") || value.equals("1"))
					    sBuffer.append("ALT_CFLAGS += -mhw-mulx");
					else
					    sBuffer.append("ALT_CFLAGS += -mno-hw-mulx");
					sBuffer.append(lineSeparator);
				    }
				    else
					if (displayName.equalsIgnoreCase("QSYS"))
					{
					    sBuffer.append("QSYS := " + value);
					    sBuffer.append(lineSeparator);
					    // The --qsys patch flag is added only when the value is "1"; QSYS itself
					    // is always assigned.
					    if (value.equalsIgnoreCase("1"))
						sBuffer.append("ELF_PATCH_FLAG += --qsys true");
					    sBuffer.append(lineSeparator);
					}
					else
					    if (displayName.equalsIgnoreCase("SOPC_SYSID"))
					    {
						// SOPC_SYSID, SOPC_SYSID_BASE_ADDRESS and SOPC_TIMESTAMP each feed both
						// SOPC_SYSID_FLAG, in the form --opt=value, and ELF_PATCH_FLAG, in the
						// form --opt value.
						sBuffer.append("SOPC_SYSID_FLAG += --id="
							+ value);
						sBuffer.append(lineSeparator);
						sBuffer.append("ELF_PATCH_FLAG  += --id "
							+ value);
						sBuffer.append(lineSeparator);
					    }
					    else
						if (displayName.equalsIgnoreCase("SOPC_SYSID_BASE_ADDRESS"))
						{
						    sBuffer.append("SOPC_SYSID_FLAG += --sidp="
							    + value);
						    sBuffer.append(lineSeparator);
						    sBuffer.append("ELF_PATCH_FLAG  += --sidp "
							    + value);
						    sBuffer.append(lineSeparator);

						}
						else
						    if (displayName.equalsIgnoreCase("SOPC_TIMESTAMP"))
						    {
							sBuffer.append("SOPC_SYSID_FLAG += --timestamp="
								+ value);
							sBuffer.append(lineSeparator);
							sBuffer.append("ELF_PATCH_FLAG  += --timestamp "
								+ value);
							sBuffer.append(lineSeparator);
						    }
						    else
							if (displayName.equalsIgnoreCase("CPU_NAME"))
							{
							    // CPU_NAME uses a recursive assignment, and the patch flag refers
							    // to $(CPU_NAME) rather than repeating the literal value.
							    sBuffer.append("CPU_NAME = "
								    + value);
							    sBuffer.append(lineSeparator);
							    sBuffer.append("ELF_PATCH_FLAG  += --cpu_name $(CPU_NAME)");
							    sBuffer.append(lineSeparator);
							}
    }
}
