/*
 * Parses the command-line switches of a template-based software example generator into static
 * fields, then either answers an informational request or configures a CreateThis instance and
 * runs its generate step, exiting with its return code. addHelp registers every switch with
 * AltArgs and records it locally, and getArgs then reads each switch and rejects anything left
 * over. Template definitions are loaded lazily by findAndLoadTemplates. It searches a directory
 * for template.xml files and records completion in the static templatesLoaded flag, so later calls
 * do nothing. Because all state is static, init resets it between runs in the same JVM.
 */
package com.torrazo.embeddedsw.cpexample;

import com.torrazo.embeddedsw.bsp.tcl.BspDefaultSettingsTclManipulator;
import com.torrazo.embeddedsw.cpexample.createthis.CreateThis;
import com.torrazo.utilities.AltArgs;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltFileTraverser;
import com.torrazo.version.AlteraVersion;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class CopySoftwareExample {

	/* Compile Time Strings */
	private final static String FLAG_DESC_NEWLINE      	   = "\n\t\t";
	private static final String APP_NAME	               = "nios2-create-swexample";
	private static final String APP_DESC			       = " This utility creates a template software example for a given\n SOPC system.";
	
	private static final String NAME_FLAG               = "name";
	private static final String NAME_FLAG_DESC          = "Specify the name of the software project to create.";
	
	private static final String TYPE_FLAG               = "type";
	private static final String TYPE_FLAG_DESC          = "Specify the software example design template type [required].";

	private static final String LIST_FLAG               = "list";
	private static final String LIST_FLAG_DESC          = "List all valid software example design template types.";
	
	private static final String APP_DIR_FLAG            = "app-dir";
	private static final String APP_DIR_FLAG_DESC		= "Specify the application directory to create." + FLAG_DESC_NEWLINE +
	                                                      "  [default: <sopc-dir>/software_examples/app/<name>]";
	
	private static final String BSP_DIR_FLAG            = "bsp-dir";
	private static final String BSP_DIR_FLAG_DESC		= "Specify the bsp directory to create." + FLAG_DESC_NEWLINE +
	                                                      "  [default: <sopc-dir>/software_examples/bsp/<bsp-type>]";

	private static final String ELF_NAME_FLAG           = "elf-name";
	private static final String ELF_NAME_FLAG_DESC      = "Name of the .elf file to create.";
	
	private final static String SOPC_DIR_FLAG           = "sopc-dir";
	private final static String SOPC_DIR_FLAG_DESC      = "Specify the SOPC builder directory [deprecated].";
	
	private final static String SOPC_FILE_FLAG          = "sopc-file";
	private final static String SOPC_FILE_FLAG_DESC     = "Specify the SOPC builder file [required].";
	
	private final static String DESCRIBE_FLAG           = "describe";
	private final static String DESCRIBE_FLAG_DESC      = "Describe the software example type specified and exit.";
	
	private final static String VERBOSE_DESCRIBE_FLAG   = "describeX";
	private final static String VERBOSE_DESCRIBE_FLAG_DESC   = "Verbosely describe the software example type specified and exit.";
	
	private final static String DESCRIBE_ALL_FLAG       = "describeAll";
	private final static String DESCRIBE_ALL_FLAG_DESC  = "Describe all the software example types and exit.";
	
	private final static String SEARCH_DIR_FLAG         = "search";
	private final static String SEARCH_DIR_DESC         = "Search for swexample templates in the specified directory." + 
			                                              FLAG_DESC_NEWLINE + "  [default: $SOPC_KIT_NIOS2/examples/software]";
	
	private static final String HELP_FLAG               = "help";
	private static final String HELP_FLAG_DESC          = "Print this message and exit.";
	
	private static final String SILENT_FLAG             = "silent";
	private static final String SILENT_FLAG_DESC        = "Don't echo commands.";
	
	private static final String VERSION_FLAG            = "version";
	private static final String VERSION_FLAG_DESC       = "Print the version number of " +   APP_NAME + " and exit.";
	
	private static final String NO_BSP_FLAG 		   = "no-bsp";
	private static final String NO_BSP_FLAG_DESC  	       = "Do not generate the create-this-bsp script";
	
	private static final String NO_APP_FLAG 		   = "no-app";
	private static final String NO_APP_FLAG_DESC  	       = "Do not generate the create-this-app script";

	private final static String SOPC_KIT_NIOS2          = "SOPC_KIT_NIOS2";
	private final static String ERROR_NO_SOPC_KIT_NIOS2 = SOPC_KIT_NIOS2 + " environmental variable is not set!\n";
  
	private static final String CPU_NAME			   = "cpu-name";
	private static final String CPU_NAME_DESC		       = "Create the software example using the cpuname specified";
	private static final String JVM_MAX_HEAP_SIZE      = "jvm-max-heap-size";
	private static final String JVM_MAX_HEAP_SIZE_DESC = "The maximum memory size to be used for allocations when running this tool. This value is specified as <size><unit> where unit can be m (or M) for multiples of megabytes or g (or G) for multiples of gigabytes. The default value is 512m. [Optional]";
	/* Class Variables */

	private static Map<String,String> switchHelp     = new Hashtable<String,String>();
	/**
	 * flagList keeps registration order so printUsage lists flags in the order addHelp adds them.
	 * switchHelp only maps a flag to its text and gives no ordering.
	 */
	private static Vector<String>     flagList       = new Vector<String>();
	/**
	 * Parsed switch values. String switches stay null and boolean switches stay false when the
	 * switch is absent.
	 */
	private static String   nameArg      ;
	private static String   sopcDirArg   ;
	private static String   sopcFileArg  ;
	private static String   typeArg      ;
	private static String   appDirArg    ;
	private static String   bspDirArg    ;
	private static String   searchDir    ;
	private static String   elfNameArg   ;
	private static boolean  listFlag     ;
	private static boolean  silentFlag   ;
	private static boolean  versionFlag  ;
	private static boolean  helpFlag     ;
	private static boolean  describeFlag ;
	private static boolean  verboseDescribeFlag ;
	private static boolean  describeAllFlag ;
	private static boolean 	noAppFlag			   ;
	private static boolean 	noBspFlag		  	   ;

	/**
	 * Set once findAndLoadTemplates finishes so that later calls return early. init clears it.
	 */
	private static boolean templatesLoaded = false ;
	private static String cpu_name;

	/**
	 * Replaces both help collections and re-parses an empty argument list, so each switch field
	 * returns to the default passed in getArgs.
	 */
	protected static void init() {
		switchHelp = new Hashtable<String,String>();
		flagList   = new Vector<String>();
		AltArgs args = new AltArgs(new String[]{});
		getArgs(args);
		templatesLoaded = false ;
	}
	
	/**
	 * Registers the flag with the parser and mirrors it locally for printUsage. A flag registered
	 * twice would be listed twice in flagList but kept once in switchHelp.
	 */
	private static void addHelpDescription(AltArgs args,
			                              String flagName,
			                              String flagDesc  ) {
		args.addSwitchHelp(flagName, flagDesc);
		switchHelp.put(flagName, flagDesc);
		flagList.add(flagName);
	}
	
	/**
	 * The order of these calls is the order in which printUsage lists the flags.
	 */
	protected static void addHelp(AltArgs args) {  
		addHelpDescription(args, NAME_FLAG,               NAME_FLAG_DESC              );
		addHelpDescription(args, SOPC_DIR_FLAG,           SOPC_DIR_FLAG_DESC          );
		addHelpDescription(args, SOPC_FILE_FLAG,          SOPC_FILE_FLAG_DESC         );
		addHelpDescription(args, TYPE_FLAG,               TYPE_FLAG_DESC              );
		addHelpDescription(args, LIST_FLAG,               LIST_FLAG_DESC              );
		addHelpDescription(args, APP_DIR_FLAG,            APP_DIR_FLAG_DESC           );
		addHelpDescription(args, BSP_DIR_FLAG,            BSP_DIR_FLAG_DESC           );
		addHelpDescription(args, NO_APP_FLAG,			  NO_APP_FLAG_DESC	          );
		addHelpDescription(args, NO_BSP_FLAG,			  NO_BSP_FLAG_DESC	          );
		addHelpDescription(args, ELF_NAME_FLAG,           ELF_NAME_FLAG_DESC          );
		addHelpDescription(args, DESCRIBE_FLAG,           DESCRIBE_FLAG_DESC          );
		addHelpDescription(args, VERBOSE_DESCRIBE_FLAG,   VERBOSE_DESCRIBE_FLAG_DESC  );
		addHelpDescription(args, DESCRIBE_ALL_FLAG,       DESCRIBE_ALL_FLAG_DESC      );
		addHelpDescription(args, SEARCH_DIR_FLAG,         SEARCH_DIR_DESC             );
		addHelpDescription(args, HELP_FLAG,               HELP_FLAG_DESC              );
		addHelpDescription(args, SILENT_FLAG,             SILENT_FLAG_DESC            );
		addHelpDescription(args, VERSION_FLAG,            VERSION_FLAG_DESC           );
		addHelpDescription(args, CPU_NAME,                CPU_NAME_DESC           );
		addHelpDescription(args, JVM_MAX_HEAP_SIZE,       JVM_MAX_HEAP_SIZE_DESC           );
	}
	
	/**
	 * A string switch gets null and a boolean switch gets false when absent, and later code tests
	 * these defaults to decide whether to override CreateThis settings.
	 */
	protected static void getArgs(AltArgs args) {
		nameArg      = args.getSwitch(NAME_FLAG, null);
		sopcDirArg   = args.getSwitch(SOPC_DIR_FLAG, null);
		sopcFileArg  = args.getSwitch(SOPC_FILE_FLAG, null);
		typeArg      = args.getSwitch(TYPE_FLAG, null);
		listFlag     = args.getSwitchBoolean(LIST_FLAG, false);
		appDirArg    = args.getSwitch(APP_DIR_FLAG, null);
		bspDirArg    = args.getSwitch(BSP_DIR_FLAG, null);
		noAppFlag    = args.getSwitchBoolean(NO_APP_FLAG, false);
		noBspFlag    = args.getSwitchBoolean(NO_BSP_FLAG, false);
		elfNameArg   = args.getSwitch(ELF_NAME_FLAG, null);
		silentFlag   = args.getSwitchBoolean(SILENT_FLAG,  false);
		versionFlag  = args.getSwitchBoolean(VERSION_FLAG,  false);
		helpFlag     = args.getSwitchBoolean(HELP_FLAG,  false);
		describeFlag = args.getSwitchBoolean(DESCRIBE_FLAG,  false);
		describeAllFlag = args.getSwitchBoolean(DESCRIBE_ALL_FLAG,  false);
		verboseDescribeFlag = args.getSwitchBoolean(VERBOSE_DESCRIBE_FLAG,  false);
		searchDir    = args.getSwitch(SEARCH_DIR_FLAG, null);
		cpu_name = args.getSwitch(CPU_NAME, null);
	
		// Any argument not consumed by the reads above is reported and the process exits with -1.
		// A new switch must therefore be read here as well as registered in addHelp.
		String[] unusedArgs = args.getUnusedArgumentsAsArray();
		if (unusedArgs.length > 0) {
			for (int i = 0; i < unusedArgs.length; i++) {
				System.err.println("WARNING: " + unusedArgs[i] + " is not a valid flag.");
			}
			System.exit(-1);
		}
	}
	
	/**
	 * Walks flagList rather than switchHelp so the output follows registration order.
	 */
	public static void printUsage(AltArgs args) {
		System.out.println("Usage: " + APP_NAME + " [options]\n"
		+APP_DESC  +
		'\n' +
		"Options:");
		 
		Iterator<String> flagIter = flagList.iterator();
		while(flagIter.hasNext()){
			String flag = flagIter.next();
			// Each line has the form "  --name<TAB>description". Descriptions built with
			// FLAG_DESC_NEWLINE wrap onto indented lines.
			System.out.println("  --" + flag + "\t" + switchHelp.get(flag));
		}
	}
	
	protected static void printVersion() {
		System.out.println("nios2-create-swexample - Version " + AlteraVersion.getAlteraVersion());
	}
	
	/**
	 * Templates must be loaded before listExamples can return anything. The names are printed one
	 * per line in the set's iteration order.
	 */
	public static void listTemplateTypes(CreateThis ct) {
		findAndLoadTemplates(ct);
		Set<String> examples = ct.listExamples();
		Iterator<String> i   = examples.iterator();
		while(i.hasNext()){
			System.out.println(i.next());
		}
	}
	
	/**
	 * With both arguments present, asks for the BSP types the given CPU supports in the given
	 * sopcinfo file. If either is null, it falls back to getAvailableBspTypes, passing sopcinfo
	 * even when that is the null one.
	 */
	public static List<String> getBsps(String cpuname, String sopcinfo) {
		BspDefaultSettingsTclManipulator manip = new BspDefaultSettingsTclManipulator();
		if (cpuname == null || sopcinfo  == null) {
			List<String> supportedBsps = manip.getAvailableBspTypes(sopcinfo);
			return supportedBsps;
		}
		List<String> supportedBsps = manip.getSupportedBspTypes(cpuname, sopcinfo);
		return supportedBsps;
	}
	
	/**
	 * Uses ct itself to query each example by switching its template type, so the caller's type is
	 * saved first and restored after the loop.
	 */
	public static void describeAllTemplateTypes(CreateThis ct) {
		findAndLoadTemplates(ct);
		String templateTypeIn = ct.getTemplateType();
		Set<String> examples = ct.listExamples();
		Iterator<String> i   = examples.iterator();
  
    List<String> bsps = null;
    // BSP filtering applies only when a CPU name and either a sopc file or a sopc directory are
    // set. Otherwise bsps stays null and every example is printed.
    if (ct.getCpuName() != null && (ct.getSopcFile() != null || ct.getSopcDir() != null)) {
        String sopcfile = ct.getSopcFile();
        // When only a directory is given, the first entry ending in .sopcinfo in File.list order
        // is used. If there is none, sopcfile stays null and getBsps takes its available-types
        // branch.
        if (ct.getSopcFile() == null) {
            String[] files = (new File(ct.getSopcDir())).list();
            for (String file : files) {
              if (file.endsWith(".sopcinfo")) {
                sopcfile = new File(ct.getSopcDir(), file).getPath();
                break;
              }
            }
        }
        bsps = getBsps(ct.getCpuName(), sopcfile);
    }
    
		while(i.hasNext()){
			String exampleName = i.next();
			ct.setTemplateType(exampleName);
      
      // Skips an example whose BSP type is not among the types returned for this CPU and system.
      if (bsps != null && !bsps.contains(ct.bspType())) {          
        continue;
      }
			
			// Each description is wrapped in a nios2-swexample element carrying the example's name
			// and display name, followed by a blank line.
			System.out.println("<nios2-swexample name=\"" + exampleName + "\" display_name=\"" + ct.displayName() + "\">");
			System.out.println(ct.describeVeboseType());
			System.out.println("</nios2-swexample>");
			System.out.println();
		}
		ct.setTemplateType(templateTypeIn);
	}
	
	public static void findAndLoadTemplates(CreateThis ct) {
		boolean useDefaultSearchDir = false ;
		// Makes repeated calls from list, describe and generate paths load the templates only
		// once.
		if (templatesLoaded == true){
			return;
		}
		// Without --search, the templates are taken from the examples/software directory under
		// SOPC_KIT_NIOS2, and the process exits with -1 if that variable is unset.
		if (searchDir == null) {
			useDefaultSearchDir = true;
			String sopc_kit_nios2 = System.getenv(SOPC_KIT_NIOS2);
			if (sopc_kit_nios2 == null) {
				System.err.println(ERROR_NO_SOPC_KIT_NIOS2);
				System.exit(-1);
			}
			searchDir = sopc_kit_nios2 + "/examples/software/";
		}
		else if (!searchDir.endsWith("/")) {
			searchDir = searchDir + "/";
		}
		
		// Every path matching the pattern is handed to ct to register its template.
		List<String> swExampleDirs = AltFileTraverser.searchDirectory(searchDir + "**/template.xml");
		ListIterator<String> swExampleDirIter = swExampleDirs.listIterator();
		while(swExampleDirIter.hasNext()){
			String templateDotXMLFile = swExampleDirIter.next();
			ct.loadTemplateDotXML(templateDotXMLFile);
		}
		
		// If nothing was loaded from the default directory, this is fatal. For a user directory it
		// warns, clears searchDir and recurses, so the second pass uses the default directory.
		// That pass either loads templates or exits, which bounds the recursion to one level.
		if(ct.listExamples().isEmpty()){
			if (useDefaultSearchDir){
				System.err.println("ERROR: Could not find and valid templates.");
				System.err.println("Check that your SOPC_KIT_NIOS2 environment variable is set correctly");
				System.exit(-1);
			}
			else {
				System.err.println("WARNING: Search Directory '" + searchDir
						                                         + "' does not contain any valid template example designs.");
				searchDir = null ;
				findAndLoadTemplates(ct);
			}
		}
		
		// Reached after a successful recursive fallback too, where it was already set.
		templatesLoaded = true ;
	}

	/**
	 * Help and version exit with status 1, while list and describe-all exit with 0 before any
	 * required switches are checked.
	 */
	public static void main(String[] argv) {
		int     rc       = 0;
		AltArgs args     = new AltArgs(argv);
		addHelp(args);
		getArgs(args);
		CreateThis ct    = new CreateThis();
		
		/*
		 * --help
		 */
		if(helpFlag){
			printUsage(args);
			System.exit(1);
		}
		
		/*
		 * --version
		 */
		if(versionFlag){
			printVersion();
			System.exit(1);
		}
		
		/*
		 * --list
		 */
		if(listFlag){
			listTemplateTypes(ct);
			System.exit(0);
		}
		
		// CPU and sopc settings are applied before describing so that describeAllTemplateTypes can
		// filter examples by supported BSP type.
		if(describeAllFlag){
		  if(cpu_name != null){
        ct.setCpuName(cpu_name);
      }
		  
      if(sopcFileArg != null){
        ct.setSopcFile(sopcFileArg);
      }
      
      if(sopcDirArg != null){
        ct.setSopcDir(sopcDirArg);
      }

			describeAllTemplateTypes(ct);
			System.exit(0);
		}
		
		// A missing type only sets rc here, so the missing-sopc check below can also report before
		// the process exits.
		if (typeArg == null){
			System.err.println("ERROR: <type> not specified");
			rc = -1;
		}else{
			ct.setTemplateType(typeArg);
		}
		
		/*
		 * --describe or --describeX
		 */
		if (describeFlag || verboseDescribeFlag){
			// Describing needs a type, so a missing one ends the run at once with -1.
			if (rc != 0){
				System.exit(rc);
			}
			String description = null ;
			findAndLoadTemplates(ct);
			if (verboseDescribeFlag){
				description = ct.describeVeboseType();
			}
			else {
				description = ct.describeType();
			}
			// A null description exits with -1 and prints nothing.
			if (description == null){
				System.exit(-1);
			}
			else {
				System.out.println(description);
				System.exit(0);
			}
		}
		
		// Supplying both --sopc-dir and --sopc-file is rejected with exit status -1.
		if (sopcDirArg != null && sopcFileArg != null) {
			System.err.println("ERROR: <sopc-file> cannot be used with <sopc-dir>. Use <sopc-file> by itself. <sopc-dir> is deprecated.");
			System.exit(-1);
		}
		
		/*
		 * Check validity of sopc-dir
		 */
		if (sopcDirArg != null) {
			System.err.println("WARNING: <sopc-dir> is deprecated. Use <sopc-file> instead.");
			// A directory without any *.sopcinfo file only gets a warning and an ensureDirectory
			// call, and is still passed to ct.
			if (AltFileTraverser.searchDirectory(sopcDirArg + "/*.sopcinfo").isEmpty()){
				System.err.println("WARNING: SOPC directory does not contain a *.sopcinfo file.");
				AltFile.ensureDirectory(sopcDirArg + "/");
			}
			ct.setSopcDir(sopcDirArg);
		}

		/*
		 * Process args 
		 */
		if (sopcFileArg == null && sopcDirArg == null) {
			System.err.println("ERROR: <sopc-file> not specified");
			rc = -1;
		} else {
			if (sopcFileArg != null) {
        ct.setSopcFile(sopcFileArg);
			}
		}
		if (nameArg != null){
			ct.setProjectName(nameArg);
		}
		if (appDirArg != null){
			ct.setAppDir(appDirArg);
		}
		
		if (bspDirArg != null){
			ct.setBspDir(bspDirArg);
		}
		
		if (elfNameArg != null){
			ct.setElfName(elfNameArg);
		}
		// --silent works by turning off ct's verbose setting.
		if (silentFlag ){
			ct.setVerbose(false);
		}
		if (noAppFlag){
			ct.setGenerateApp(false);
		}
		if (noBspFlag){
			ct.setGenerateBsp(false);
		}
		if (cpu_name != null){
      ct.setCpuName(cpu_name);
    }
		// Every argument error is reported before this single exit.
		if (rc != 0){
			System.exit(rc);
		}
		
		// Templates are loaded only after all validation has passed.
		findAndLoadTemplates(ct);
		
		// The value returned by generate becomes the process exit status.
		rc = ct.generate();
		
		System.exit(rc);
	}
	
	/**
	 * Reflects any change made by findAndLoadTemplates, such as an added trailing slash or the
	 * fallback to the default directory.
	 */
	protected static String getSearchDir() {
		return searchDir;
	}

	/**
	 * A new directory affects loading only while templatesLoaded is false, for example after init.
	 */
	protected static void setSearchDir(String searchDir) {
		CopySoftwareExample.searchDir = searchDir;
	}		  
}
