package com.torrazo.utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses argv into switches and numbered positional arguments, resolves lookups against the
 * declared switch descriptions, and builds help text from those descriptions.
 */
public class AltArgs {
    // The name of the tool.   Used by createHelp
    private String toolName = "";

    // The version of the tool.   Used by createHelp
    private String toolVersion;

    // The description of the switch.   Used by createHelp
    private List<SwitchDescription> switchDescriptions;
    
    // The list of switches.   One AnArg object for each switch on argv.
    private List<AnArg> switches;
    
    // The number of undashed arguments.
    private int undashedArgumentCount;

    // If no switches are found, look for system properties.
    private boolean useSystemProperties;
   
    // The tool's help string.
    private String help;

    /**
     * Keys are regular expressions that doSubsitutions applies to the tool help and the switch
     * help.
     */
    private Map<String, String> helpSubstitutions;

    private static final char CR = '\n';
    
    /**
     * Provides semi detailed information about a switch
     */
    public static class SwitchDescription {
        private String     longName;
        private String     shortName;
        private ESwitchKind kind;
        private boolean    required;
        private boolean    repeatable;
        private boolean    requiresArgument;
        private boolean    argumentCanBeSpaced;
        private boolean    keyValueArgument;
        private String     helpText;
        private String     helpSet;
        private String     veryShortHelpText;
        private String     defaultValue;
        private List<String> choices;
        private List<String> aliases;

        private Enum<?> switchEnum;

        public java.util.List<String> getChoices() {
            return choices;
        }

        public void setChoices(java.util.List<String> choices) {
            this.choices = choices;
        }
        
        public <T extends Enum<T>> void setChoices(Class<T> ek) {
            java.util.List<String> choices = new ArrayList<String>();            
            for(T e : ek.getEnumConstants()) {
                String s = e.toString();
                choices.add(s);
            }
            setChoices(choices);
                    
        }

        public String getVeryShortHelpText() {
            return veryShortHelpText;
        }

        public void setVeryShortHelpText(String veryShortHelpText) {
            this.veryShortHelpText = veryShortHelpText;
        }

        public String getHelpText() {
            return helpText;
        }

        public void setHelpText(String helpText) {
            this.helpText = helpText;
        }

        public String getHelpSet() {
            return helpSet;
        }

        public void setHelpSet(String helpSet) {
            this.helpSet = helpSet;
        }

        public String getName() {
            return longName;
        }

        public void setName(String longName) {
            this.longName = longName;
        }

        public String getVeryShortName() {
            return shortName;
        }
    
        public void setVeryShortName(String shortName) {
            this.shortName = shortName;
        }

        public boolean isRequired() {
            return required;
        }

        public boolean isRepeatable() {
            return repeatable;
        }

        public void setRepeatable(boolean repeatable) {
            this.repeatable = repeatable;
        }

        public boolean hasKeyValueArgument() {
            return keyValueArgument;
        }
    
        public void setKeyValueArgument(boolean keyValueArgument) {
            this.keyValueArgument = keyValueArgument;
        }
        
        public void setRequired(boolean required) {
            this.required = required;
        }

        public ESwitchKind getKind() {
            return kind;
        }

        public void setKind(ESwitchKind kind) {
            this.kind = kind;
        }

        public void setRequiresArgument(boolean requiresArgument) {
            this.requiresArgument = requiresArgument;
        }

        public boolean isRequiresArgument() {
            return requiresArgument;
        }

        public boolean isArgumentCanBeSpaced() {
            return argumentCanBeSpaced;
        }

        public void setArgumentCanBeSpaced(boolean argumentCanBeSpaced) {
            this.argumentCanBeSpaced = argumentCanBeSpaced;
        }

        public String getDefaultValue() {
            return this.defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String toString() {
            String s = "";
            String cr = "\n";
            s += "--" + longName + " ";           
            s += required ? "required" : "optional"; s += cr;
            s += kind + " " + helpText + cr;
            return s;
        }


        public void setAliases(List<String> aliases) {
            this.aliases = aliases;
        }
        
        public List<String> getAliases() {
            return aliases;
        }

        public void setSwitchEnum(Enum<?> e) {
            this.switchEnum = e;
        }
        
        public Enum<?> getSwitchEnum() {
            return switchEnum;
        }
    }

    public enum ESwitchKind {
        INTEGER,
        FLOAT,
        BOOLEAN,
        STRING,
        FILE,
        DIRECTORY,
    }

    public String getToolVersion() {
        return toolVersion;
    }

    public void setToolVersion(String toolVersion) {
        // A version still equal to the literal "__VERSION__" is shown as "(local-build)".
        if ("__VERSION__".equals(toolVersion))
            toolVersion = "(local-build)";
        this.toolVersion = toolVersion;
    }

    public String getToolName() {
        return toolName;
    }

    public void setToolName(String toolName) {
        this.toolName = toolName;
    }

    public List<SwitchDescription> getSwitchDescriptions() {
        return switchDescriptions;
    }

    /**
     * Class constructor.
     * @param argv an array of arguments.  Arguments look like --this-and-that=this,that  or --switch-with-no-arg out.txt
     */
    public AltArgs(String... argv) {
        this.switchDescriptions = new ArrayList<SwitchDescription>();
        this.helpSubstitutions  = new HashMap<String,String>();
        setArgv(argv);
    }
    
    /**
     * Re-init switches with new lists of args.
     * @param argv the arguments.
     */
    public void setArgv(String... argv) {
        // A null argv parses as an empty list.
        if(null==argv) {
            argv = new String[] {};
        }
        // setArgv resets useSystemProperties to false, so useSystemProperties(true) only takes
        // effect if it is called after the last setArgv, including the one the constructor makes.
        this.switches = new ArrayList<AnArg>();
        this.undashedArgumentCount = 0;
        this.useSystemProperties   = false;
        int argc = argv.length;
        
        for (int argIndex=0; argIndex<argc; argIndex++) {
            String thisSwitch = argv[argIndex];

            // Skip null arguments.
            if (thisSwitch == null)
                continue;
            
            // Skip comment lines which start with '#'.
            if (thisSwitch.startsWith("#"))
                continue;
            
            // Parse args looking for "--foo=bar" and "--foo" (just set a flag).
            AnArg as  = null;

            // Treat single-dash args as double-dash args.
            if (thisSwitch.matches("^-[^-].*$")){
                // "-v" becomes "--v" and "-v=3" becomes "--v=3". A lone "-" does not match and is
                // kept as an undashed argument.
                thisSwitch = "-" + thisSwitch;
            }
            
            // At least one character must precede '=', so "--=x" falls to the next branch with the
            // name "=x".
            if (thisSwitch.matches("--.+=.*")) {
                thisSwitch = thisSwitch.substring(2);
                // Limit 2 splits on the first '=' only: "--a=b=c" gives name "a" and value "b=c";
                // "--a=" gives an empty value.
                String nv[] = thisSwitch.split("=", 2);
                as = new AnArg();
                as.name = nv[0];
                as.value = nv[1];
                // Descriptions are consulted while parsing. addSwitch must come before setArgv for
                // a short name or alias to resolve to the long name, and for a spaced value to be
                // taken. Arguments passed to the constructor meet an empty description list.
                SwitchDescription d = findSwitchDescription(as.name);
                if (null != d) {
                    as.name = d.getName();
                }
            }
            else if (thisSwitch.matches("--.+")) {
                as = new AnArg();
                as.name = thisSwitch.substring(2);
                // A bare flag gets the placeholder value "_", so getSwitch sees it as present
                // (non-null).
                as.value = "_";
                as.used = false;
                SwitchDescription d = findSwitchDescription(as.name);
                if (null != d) {
                    as.name = d.getName();
                    // The next token becomes the value only when the description allows a spaced
                    // argument and the token does not start with '-'. A consumed token is not
                    // counted as an undashed argument. A token starting with '#' is still taken
                    // here.
                    if (argIndex + 1 < argc && d.isArgumentCanBeSpaced()) {
                        String nextSwitch = argv[argIndex + 1];
                        if (!nextSwitch.startsWith("-")) {
                            as.value = nextSwitch;
                            argIndex++;
                        }
                    }
                }
            }
            else {
                // Undashed arguments are named by their 1-based position. getSwitch("1") returns
                // the first one, and getTinyAssn treats numeric names as positional.
                this.undashedArgumentCount++;
                as = new AnArg();
                as.name = "" + this.undashedArgumentCount;
                as.value = thisSwitch;
                as.used = false;
            }

            if (as != null) {
                as.arg                = argv[argIndex];               
                as.used               = false;
                // Lookups compare crushed names, so "--Label-Name", "--label_name" and
                // "--labelname" all resolve to "labelname".
                as.resolvedname = crushSwitchName(as.name);
                AltConsole.dprint(4, "adding arg " + as.resolvedname + "=" + as.value);
                switches.add(as);
            }
        }
    }

    public static AltArgs create() {
        AltArgs result = new AltArgs();
        return result;
    }

    public SwitchDescription addSwitch(String longName, String shortName, ESwitchKind kind, boolean required,
            boolean requiresArgument, boolean argumentCanBeSpaced, String defaultValue) {
        SwitchDescription d = new SwitchDescription();
        d.setName(longName);
        d.setVeryShortName(shortName);
        d.setKind(kind);
        d.setRequired(required);
        d.setRequiresArgument(requiresArgument);
        d.setArgumentCanBeSpaced(argumentCanBeSpaced);
        d.setDefaultValue(defaultValue);        
        addSwitch(d);
        return d;
    }

    public void addSwitch(SwitchDescription d) {
        this.switchDescriptions.add(d);
    }

    public void useSystemProperties(boolean useSystemProperties) {
        this.useSystemProperties = useSystemProperties;
    }
    
    /**
     * Get a switch's value.
     * @return switch value.
     */
    public String getSwitch(String switchName) {
        String result = getSwitchPrivate(switchName, true);
        if (null == result) {
            SwitchDescription d = findSwitchDescription(switchName);
            if (null != d) {
                result = d.getDefaultValue();
            }
        }
        return result;
    }

    /**
     * Get the value of a switch only if it has not been read yet; the switch is then marked as read.
     * No default value is applied.
     */
    public String getUnusedSwitch(String switchName) {
        String result = getSwitchPrivate(switchName, false);
        return result;
    }

    /**
     * Returns the first matching argument in argv order and marks it used. With okIfUsed false,
     * entries already read are skipped, so repeated calls step through each occurrence of a
     * repeatable switch and then fall back. The system property lookup uses the uncrushed name.
     */
    private String getSwitchPrivate(String switchName, boolean okIfUsed) {
        String crushedName = crushSwitchName(switchName);
        String result = null;
        
        int n = this.switches.size();
        for (int i = 0; i < n; i++) {
            AnArg as = this.switches.get(i);
            // Return switch value.
            if (as.resolvedname.equals(crushedName) && (!as.used || okIfUsed)) {
                as.used = true;
                result = as.value;
                break;
            }
        }
        if (null == result && this.useSystemProperties) {
            result = System.getProperty(switchName, null);
        }
        return result;
    }

    /**
     * Get a switch's value with no default.
     * @param e an enumerated switch value.
     * @return switch value.
     */
    public String getSwitch(Enum<?> e) {
        String result = getSwitch(e, null);
        return result;
    }

    /**
     * Get a switch's value with a default.
     * @param e an enumerated switch value.
     * @param defaultValue the default to use if none of the switch was provided.
     * @return switch value.
     */
    public String getSwitch(Enum<?> e, String defaultValue) {
        if (null == e) {
            return null;
        }
        // Uses name(), not toString(). setChoices(Class) lists toString() values, so the two
        // differ for enums that override toString.
        String eS = e.name();
        String result = getSwitch(eS, defaultValue);
        return result;
    }


    /**
     * Get a switch's value with a default.
     * @param switchName the switch's name.
     * @param defaultValue the default to use if none of the switch was provided.
     * @return switch value.
     */
    public String getSwitch(String switchName, String defaultValue) {
        // Precedence is command line, then system property (if enabled), then the description's
        // default, and only then defaultValue. A description default therefore hides defaultValue.
        String result = getSwitch(switchName);
        if (null == result) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Returns a switch as an integer.
     * @return a switch value.
     */
    public int getSwitchInt(String switchName, int defaultValue) {
        // The int default goes through its string form and is parsed back, so it also loses to a
        // description default.
        String resultString = getSwitch(switchName, "" + defaultValue);
        int result = AltString.stringToInt(resultString);
        return result;
    }

    /**
     * Returns a switch as an integer.
     * @return a switch value.
     */
    public int getSwitchInt(String switchName) {
        String resultString = getSwitch(switchName, null);
        int result = AltString.stringToInt(resultString);
        return result;
    }

    /**
     * Returns a switch as a boolean.
     * @return a switch value.
     */
    public boolean getSwitchBoolean(String switchName, boolean defaultValue) {
        String resultString = getSwitch(switchName, defaultValue ? "1" : "0");
        boolean result = AltString.stringToBoolean(resultString);
        return result;
    }

    /**
     * Declarative method for validating a command line switch.
     * @return boolean true if the switch passes the requested checks (present, integer).
     */
    public boolean validateSwitch(String switchName, boolean mustBePresent, boolean mustBeInteger) {
        boolean result = true;
        // Reading through getSwitch marks the switch used and lets a description default count as
        // present.
        String switchValue = getSwitch(switchName);
        if (mustBePresent) {
            result &= null != switchValue;
        }

        if (mustBeInteger && null != switchValue) {
            result &= AltString.stringIsInt(switchValue);
        }
        return result;
    }

    /**
     * @return String a comma delimited list of unused switches.  The order is based on the order in argv.
     */
    public String getUnusedArguments() {
        String result = null;
        String array[] = getUnusedArgumentsAsArray();
        
        // Returns null, not an empty string, when every argument has been read.
        if (array.length > 0) {
            result = AltString.join(array, ", ");
        }
        return result;
    }

    /**
     * @return String[] an array of the unused switches.  The order is based on the order in argv.
     */
    public String[] getUnusedArgumentsAsArray() {
        List<String>result = new ArrayList<String>();
        
        int n = switches.size();
        for (int i = 0; i < n; i++) {
            AnArg aSwitch = switches.get(i);
            if (!aSwitch.used) {
                result.add(aSwitch.arg);
            }
        }
        return result.toArray(new String[0]);
    }
    
    /**
     * Return the number of switches supplied.  this is useful for looping 
     * over and getting all the arguments.
     * @return the number of switches passed.
     */
    public int getSwitchCount(){
        int n = switches.size();
        return n;
    }
    
    /**
     * Return a switch's name.  The user's order is used.
     * @param switchIndex the index to the switch (0 based)
     * @return the name of the switch (e.g. --label=x, return label).
     */
    public String getSwitchName(int switchIndex){
        // This is the declared long name when a description matched during parsing, otherwise the
        // name as typed. Positional arguments are "1", "2", and so on.
        AnArg a = switches.get(switchIndex);
        String switchName = a.name;
        return switchName;
    }
    
    /**
     * Return a switch's crushed name.  The user's order is used.
     * @param switchIndex the index to the switch (0 based)
     * @return the crushed name of the switch (e.g. --Label-Name=x, return labelname).
     */
    public String getSwitchCrushedName(int switchIndex){
        AnArg a = switches.get(switchIndex);
        String switchName = a.resolvedname;
        return switchName;
    }
    
    /**
     * Return a switch's value.  The user's order is used.
     * @param switchIndex the index to the switch (0 based)
     * @return the value of the switch (e.g. --label=x), return x (doesn't care if x is used or not).
     */
    public String getSwitchValue(int switchIndex){
        // A bare flag returns "_".
        AnArg a = switches.get(switchIndex);
        String switchValue = a.value;
        return switchValue;
    }
    
    protected static String crushSwitchName(String s){
        if(null==s){
            return null;
        }
        
        // Removes every '-', '_' and space, then lowercases.
        s = s.replaceAll("[-_ ]", "");
        s = s.toLowerCase();
                
        return s;      
    }

    /**
     * Add help string for the tool (produced by createHelp).
     * @param help text.
     */
    public void addHelp(String help) {
        this.help = help;
    }

    private static void crushAndAdd(List<String> list, String s) {
        if (null != s) {
            s = crushSwitchName(s);
            list.add(s);
        }
    }

    public SwitchDescription findSwitchDescription(String switchName) {
        if (null == switchName) {
            return null;
        }
        switchName = crushSwitchName(switchName);
        // The first description in add order whose crushed long name, short name or alias equals
        // the crushed query wins. Null names are skipped.
        for (SwitchDescription d : this.switchDescriptions) {
            List<String> nameAndShortNameAndAliases = new ArrayList<String>();
            crushAndAdd(nameAndShortNameAndAliases, d.getName());
            crushAndAdd(nameAndShortNameAndAliases, d.getVeryShortName());
            List<String> aliases = d.getAliases();
            if (null != aliases) {
                for (String alias : aliases) {
                    crushAndAdd(nameAndShortNameAndAliases, alias);
                }
            }
            if (nameAndShortNameAndAliases.contains(switchName)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Add help string for a specific switch (produced by createHelp).
     * @param theSwitch the switch being described.
     * @param theHelp text to describe it.
     */
    public void addSwitchHelp(String theSwitch, String theHelp) {
        SwitchDescription d = findSwitchDescription(theSwitch);
        if (null == d) {
            // An unknown switch gets an optional STRING description with no argument, so its help
            // still appears.
            d = addSwitch(theSwitch, null, ESwitchKind.STRING, false, false, false, null);
        }
        d.setHelpText(theHelp);
    }

    /**
     * Prints the help text if --help was given.
     * @return true if help was requested.
     */
    public boolean helpIfHelp() {
        boolean result = false;
        // Reading "help" marks it used, so getUnusedArguments does not report it.
        if (getSwitchBoolean("help", false)) {
            result = true;            
            String h = createHelp(this);
            if (AltString.aintBlank(h)) {
                AltConsole.print(h);
            }
        }
        return result;
    }

    public String getHelp() {
        return help;
    }
    
    public void setHelpSubstitution(String replaceThis, String withThis){
        this.helpSubstitutions.put(replaceThis, withThis);
    }
    
    public String getHelpText(String helpSets) {
        return createHelp(this, helpSets);
    }
    
    public String getHelpText() {
        return getHelpText(null);
    }


    private static String getKindString(SwitchDescription sd) {
        ESwitchKind kind = sd.getKind();
        String kindS = null;
        if (kind != null) {
            switch (kind) {
                // A boolean shows no value placeholder unless its default parses as true. A
                // choices list replaces the kind text for every kind.
                case BOOLEAN:
                    if (AltString.stringToBoolean(sd.getDefaultValue())) {
                        kindS = "true|false";
                    }
                    break;
                case FILE:
                    kindS = "file";
                    break;
                case DIRECTORY:
                    kindS = "directory";
                    break;
                case INTEGER:
                    kindS = "integer";
                    break;
                // FLOAT is shown as "value", the same as STRING.
                case FLOAT:
                    kindS = "value";
                    break;
                case STRING:
                default:
                    kindS = "value";
                    break;
            }
        }
        List<String>choices = sd.getChoices();
        if(null!=choices){
            kindS = AltString.join(choices, "|");
        }

        return kindS;
    }

    /**
     * This is used internally to help the user understand the results of the parsed command line.
     * @return String a string description of the command line arguments.
     */
    @Override
    public String toString() {
        String result = "";

        int switchCount = 0;
        if(null!=switches){
            switchCount = switches.size();               
        }
        result += "switch count: " + switchCount + "\n";
        if(null!=switches){
            for(AnArg a : switches){
               result += a.toString() + "\n";
            }
        }
        return result;
    }

    protected static String wrapString(String s, int leftColumn, int rightColumn) {
        String result = "";
        // Each input line is wrapped on its own and gets a trailing newline; a blank line stays
        // blank.
        String sections[] = s.split("\\n");
        for (String section : sections) {
            int sectionLeftColumn = leftColumn;
            // Each leading '=' is stripped and adds two columns of indent: "==note" at left column
            // 5 becomes "note" indented 9.
            while (section.startsWith("=")) {
                sectionLeftColumn += 2;
                section = section.substring(1);
            }
            section = wrapStringNoCr(section, sectionLeftColumn, rightColumn);
            result += section + '\n';
        }
        return result;
    }

    public static String wrapStringNoCr(String s, int leftColumn, int rightColumn) {
        String result = "";
        if (AltString.isBlank(s)) {
            return result;
        }
        // rightColumn must exceed leftColumn so each pass consumes at least one character. For
        // example, columns 0 and 72 give lines of at most 72 characters.
        int width = (rightColumn - leftColumn);
        String indent = AltString.repeat(leftColumn, " ");
        int sLen = s.length();
        while (sLen > 0) {
            if (sLen <= width) {
                result += indent + s;
                break;
            }
            // Searches back from index width for a space. The break falls before the space, which
            // the trim below removes. Index 0 is never tested, so a first chunk with no space is
            // cut hard at width.
            int breakPoint = width;
            for (; breakPoint > 0; breakPoint--) {
                char c = s.charAt(breakPoint);
                if (c == ' ')
                    break;
            }
            if (0 == breakPoint)
                breakPoint = width;

            // Every line but the last ends with a newline; the result has no trailing newline.
            result += indent + s.substring(0, breakPoint) + CR;
            s = s.substring(breakPoint);
            /* Trim leading whitespace */
            while (!s.isEmpty() && s.charAt(0) == ' ') {
                s = s.substring(1);
            }
            sLen = s.length();
        }
        return result;
    }

    public static String createHelp(AltArgs aa) {
        return createHelp(aa, null);
    }    
    
    private static boolean switchInSet(SwitchDescription sd, String helpSets){
        // "main" is always selected, and a description with a blank help set belongs to "main".
        // Both sides are crushed, so "Main" and "ma-in" match "main".
        Set<String> helpSetsL = new HashSet<String>();
        helpSetsL.add("main");
        
        if(null!=helpSets){
            for(String helpSet : helpSets.split(",")){
                helpSet = crushSwitchName(helpSet);
                helpSetsL.add(helpSet);
            }
        }
        
        String helpSet = sd.getHelpSet();        
        if(AltString.isBlank(helpSet)){
            helpSet = "main";
        } else {
            helpSet = crushSwitchName(helpSet);
        }
        
        boolean result = helpSetsL.contains(helpSet);
        
        return result;
    }
    
    private static String doSubsitutions(String s, Map<String,String> substitutions){
        if(null==s || null==substitutions){
            return s;
        }
        
        for(Map.Entry<String,String> e : substitutions.entrySet()){
            String s1 = e.getKey();
            String s2 = e.getValue();
            
            if(null==s1 || null==s2){
                continue;
            }
            
            // replaceAll treats the key as a regular expression and the value as a replacement
            // string, where '$' and '\' are special. HashMap order is unspecified, so overlapping
            // keys may apply in any order.
            s = s.replaceAll(s1, s2);
        }
        
        return s;
    }

    private static String createHelp(AltArgs aa, String helpSets) {
        String help = "";

        List<SwitchDescription> switchDescriptions = aa.getSwitchDescriptions();

        String toolName = aa.getToolName();
        String usage = "usage: " + toolName;
        
        List<SwitchDescription> sds = switchDescriptions;
        
        /* First lets generate the usage string */
        for (SwitchDescription sd : sds) {
            // The usage line lists only required switches in the selected help sets.
            if (!switchInSet(sd, helpSets))
                continue;
            
            if (!sd.isRequired())
                continue;
            
            String tinyAssn = getTinyAssn(sd, false);
            usage += " " + tinyAssn;
        }

        List<String> col1 = new ArrayList<String>();
        List<String> col2 = new ArrayList<String>();
        col1.add("OPTION");
        col2.add("  DESCRIPTION");

        for (SwitchDescription sd : sds) {            
            if (!switchInSet(sd, helpSets))
                continue;
            
            String tinyAssn = getTinyAssn(sd, true);
            String s = "";
            String shortName = sd.getVeryShortName();
            if (!AltString.isBlank(shortName))
                s += "-" + shortName + ", ";

            s += tinyAssn;

            String h;
            boolean r = sd.isRequired();
            boolean p = sd.isRepeatable();
            // Markers: "+" means required and repeatable, blank means required, "*" means optional
            // and repeatable, "?" means optional.
            if (r && p)
                h = "+ ";
            else if (r) 
                h = "  ";
            else if (p)
                h = "* ";
            else
                h = "? ";

            h += doSubsitutions(sd.getVeryShortHelpText(),
                    aa.helpSubstitutions);

            col1.add(s);
            col2.add(h);
        }

        String cr = "\n";

        help = cr + usage + cr + cr;
        // The width includes the "OPTION" header. Each first-column entry is padded to one past
        // the widest.
        int col1Width = getColWidth(col1);
        for (int i = 0; i < col1.size(); i++) {
            String s1 = col1.get(i);
            String s2 = col2.get(i);

            help += "   ";

            help += s1;
            help += AltString.repeat((col1Width + 1) - s1.length(), " ");

            help += s2;
            help += cr;
        }

        help += cr;
        String n = ""+aa.getToolName();
        n = n.toUpperCase();
        String v = aa.getToolVersion();
        if(AltString.aintBlank(v)){
            n += " v" + v;
        }
        help += n + cr;
        help += AltString.repeat(n.length(), "-") + cr;
        String aaHelp = aa.getHelp();
        aaHelp = doSubsitutions(aaHelp, aa.helpSubstitutions);
        help += wrapStringNoCr(aaHelp, 0, 72) + cr + cr;
        
        for (SwitchDescription sd : sds) {
            if(!switchInSet(sd, helpSets))
                continue;
            
            help += getTinyAssn(sd, true) + cr;
            String sdh = "";
            // A help set starting with '_' marks the switch UNSUPPORTED. It is still listed when
            // its crushed set name is selected.
            if(sd.getHelpSet()!=null && sd.getHelpSet().startsWith("_")){
                sdh +="UNSUPPORTED. ";
            }
            if(sd.isRequired()){
                sdh += "Required. ";
            }else{
                sdh += "Optional. ";
            }
            if(sd.isRepeatable()){
                sdh += "Repeatable. ";
            }
            String sdht = sd.getHelpText();
            if(AltString.isBlank(sdht)){
                sdht = sd.getVeryShortHelpText();
            }
            if(AltString.aintBlank(sdht)){
              boolean going = true;
		while (going) {
	            // The greedy first group finds the last <b>...</b> pair. Each pass uppercases its
	            // contents and drops the tags until none remain: "use <b>fast</b> mode" becomes
	            // "use FAST mode".
	            String[]match = AltString.match(sdht, "^(.*)\\<b\\>(.*)</b\\>(.*)$");
	            if (null == match) {
                        going = false;
	            } else {
                         sdht = match[1] + match[2].toUpperCase() + match[3];
	            }
          }
	  
            // Any unpaired <b> or </b> left over becomes "_".
            sdht = sdht.replaceAll("\\</?b\\>", "_");            
            sdh += sdht;
                
            }
            sdh = doSubsitutions(sdh, aa.helpSubstitutions);
            sdh = wrapString(sdh, 5, 72);
            help += sdh + cr;
        }

        return help;
    }


    /**
     * kind description of the switch.
     * Generate a tinyAssn similar to --my-file=<file> for any one widget.
     * @param sd is the switch description.
     * @return the tinyAssn.
     */
    private static String getTinyAssn(SwitchDescription sd, boolean ordinal) {
        String sName = sd.getName();
        String sKindS = getKindString(sd);

        // Positional args are not preceded by "--".
        boolean isPositional = AltString.stringIsInt(sName);

        boolean requiresArg = sd.isRequiresArgument();
        
        String tinyAssn;
        if (isPositional) {
            tinyAssn = "<";
            int pos = AltString.stringToInt(sName);
            String ord = pos + AltString.ordinalSuffix(pos) + " arg";
            if (ordinal) {
                tinyAssn += ord;
            }
            if (null != sKindS) {
                if (ordinal) {
                    tinyAssn += " ";
                }
                tinyAssn += sKindS;
            } else {
                if (!ordinal) {
                    tinyAssn += ord;
                }
            }
            tinyAssn += ">";
        } else {
            tinyAssn =  "--" + sName;
            
            if(null!=sKindS){
                String switchArg = "=<" + sKindS + ">";
                if(!requiresArg){
                   switchArg = "[" + switchArg + "]";
                }
                tinyAssn += switchArg;
            }
        }
        return tinyAssn;
    }


    /**
     * Returns 0 for an empty list.
     */
    static int getColWidth(List<String> ls) {
        int result = 0;
        for (String s : ls) {
            int w = s.length();
            result = Math.max(result, w);
        }
        return result;
    }

/**
 * An internal class for storing parse switches.
 */
    private static class AnArg {
        String  arg;            /* The entire argument. */
        String  name;           /* The name of the switch in the command line. */
        String  resolvedname;   /* The crushed switch name used for lookups. */
        String  value;          /* The value of the switch */
        boolean used;           /* True if this switch has been used by the tool */

        public AnArg() {
        }

        public String toString(){
	    String result = String.format("%s=%s [%s]", resolvedname, value, used?"read":"unread");
            return result;
        }
    }
}
