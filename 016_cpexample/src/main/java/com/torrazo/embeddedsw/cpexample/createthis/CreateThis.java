/*
 * Collects software example templates and turns one of them into an example project.
 * loadTemplateDotXML parses each template.xml into a CreateThisSetting and records the template's
 * directory under the template's name. The setters then pick the template, the design and the
 * outputs, and generate reads those fields to copy the template and write two shell scripts.
 * generate finds the template through getSetting, so setTemplateType must name a loaded template
 * first, or generate prints an error and returns 1.
 */
package com.torrazo.embeddedsw.cpexample.createthis;

import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltFileTraverser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the software example templates found in template.xml files and creates an example:
 * copies the template's files into an application directory and writes the create-this-bsp
 * and create-this-app scripts that make its BSP and its application makefile.
 */
public class CreateThis
{
    /**
     * Keyed by template name. The TreeMap keeps the names sorted for listExamples. Loading a
     * second template with the same name replaces the first one here and in templateDirs.
     */
    private final Map<String, CreateThisSetting> settings = new TreeMap<String, CreateThisSetting>();
    /**
     * Holds the same keys as settings; generate copies the template's files from the directory
     * stored here.
     */
    private final Map<String, String> templateDirs = new HashMap<String, String>();

    private String templateType;
    private String cpuName;
    private String sopcFile;
    private String sopcDir;
    private String projectName;
    private String appDir;
    private String bspDir;
    private String elfName;
    /**
     * When true, generate prints each copied file, each script it writes and the template's app
     * message.
     */
    private boolean verbose = true;
    private boolean generateApp = true;
    private boolean generateBsp = true;

    private static final String TEMPLATE_FILE = "template.xml";
    private static final String NAME_ATTR = "name";
    private static final String DISPLAY_NAME_ATTR = "display_name";
    private static final String DESCRIPTION_ATTR = "description";
    private static final String DETAILS_XML_NODE = "details";
    private static final String CREATE_THIS_XML_NODE = "create-this";
    private static final String BSP_SCRIPT = "create-this-bsp";
    private static final String APP_SCRIPT = "create-this-app";
    private static final String EXAMPLES_DIR = "software_examples";

    /**
     * Reads one template.xml: the root element's name, display_name and description attributes,
     * its optional details text and its create-this element. The template is registered under
     * its name, or the name of its directory; a file that cannot be read is skipped.
     */
    public void loadTemplateDotXML(String path)
    {
        try
        {
            // Parsing throws on a missing or malformed file; the catch at the end of the method
            // turns that into a warning and registers nothing.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
            Node createThisNode = null;
            String details = null;
            NodeList nl = root.getChildNodes();
            // Only direct children of the root are examined. If a child name repeats, the last one
            // wins.
            for(int i = 0; i < nl.getLength(); i++)
            {
                if(CREATE_THIS_XML_NODE.equals(nl.item(i).getNodeName())) createThisNode = nl.item(i);
                else if(DETAILS_XML_NODE.equals(nl.item(i).getNodeName())) details = nl.item(i).getTextContent().trim();
            }
            if(createThisNode == null)
            {
                System.err.println("WARNING: " + path + " has no <" + CREATE_THIS_XML_NODE + "> element; skipped.");
                return;
            }
            CreateThisSetting setting = new CreateThisSetting(createThisNode);
            if(root.hasAttribute(DISPLAY_NAME_ATTR)) setting.setDisplayName(root.getAttribute(DISPLAY_NAME_ATTR));
            if(root.hasAttribute(DESCRIPTION_ATTR)) setting.setDescription(root.getAttribute(DESCRIPTION_ATTR));
            if(details != null && details.length() > 0) setting.setVerboseDescription(details);

            String templateDir = AltFile.getDirectory(path);
            // Without a name attribute, the name AltFile gives the template's directory is used as
            // the template name.
            String name = root.hasAttribute(NAME_ATTR) ? root.getAttribute(NAME_ATTR) : AltFile.getName(templateDir);
            settings.put(name, setting);
            templateDirs.put(name, templateDir);
        }
        catch(Exception e)
        {
            System.err.println("WARNING: Could not read " + path + ": " + e.getMessage());
        }
    }

    /** The names of the loaded templates, sorted. */
    public Set<String> listExamples()
    {
        // This is the map's live key view, so templates loaded later also appear in it.
        return settings.keySet();
    }

    private CreateThisSetting getSetting()
    {
        // Guards the lookup: a TreeMap with natural ordering throws NullPointerException on a null
        // key.
        if(templateType == null) return null;
        return settings.get(templateType);
    }

    public String bspType()
    {
        CreateThisSetting setting = getSetting();
        return setting == null ? null : setting.getBspType();
    }

    public String displayName()
    {
        CreateThisSetting setting = getSetting();
        return setting == null ? null : setting.getDisplayName();
    }

    /** The description of the selected template, or null if the type is unknown. */
    public String describeType()
    {
        CreateThisSetting setting = getSetting();
        return setting == null ? null : setting.getDescription();
    }

    /** The verbose description of the selected template, or null if the type is unknown. */
    public String describeVeboseType()
    {
        CreateThisSetting setting = getSetting();
        return setting == null ? null : setting.getVerboseDescription();
    }

    /**
     * Creates the selected example: copies its template directory (but template.xml) into the
     * application directory and writes the create-this-bsp and create-this-app scripts there.
     * @return 0 on success, 1 on failure.
     */
    public int generate()
    {
        CreateThisSetting setting = getSetting();
        if(setting == null)
        {
            System.err.println("ERROR: unknown template type '" + templateType + "'");
            return 1;
        }

        // The design: the given file, else the first .sopcinfo in the given directory
        // (or the directory itself when it holds none yet).
        String sopcinfo;
        String designDir;
        // An explicit sopcinfo file takes precedence over sopcDir.
        if(sopcFile != null)
        {
            sopcinfo = AltFile.getAbsolutePath(sopcFile);
            designDir = AltFile.getDirectory(sopcinfo);
        }
        else
        {
            designDir = AltFile.ensureTrailingSlash(AltFile.getAbsolutePath(sopcDir));
            List<String> found = AltFileTraverser.searchDirectory(designDir + "*.sopcinfo");
            // With no .sopcinfo in the directory, nios2-bsp is given the directory itself.
            sopcinfo = found.isEmpty() ? designDir : found.get(0);
        }

        String name = projectName != null ? projectName : setting.getAppName();
        // For example, design directory "/d/" and name "hello" give
        // "/d/software_examples/app/hello"; the BSP default is built the same way under "bsp/"
        // with the BSP type.
        String app = AltFile.getAbsolutePath(appDir != null ? appDir : designDir + EXAMPLES_DIR + "/app/" + name);
        String bsp = AltFile.getAbsolutePath(bspDir != null ? bspDir : designDir + EXAMPLES_DIR + "/bsp/" + setting.getBspType());
        String elf = elfName != null ? elfName : name + ".elf";

        try
        {
            // The copy runs before the scripts are written because it creates the application
            // directory they are written into.
            copyTemplate(Paths.get(templateDirs.get(templateType)), Paths.get(app));

            if(generateBsp)
            {
                // The BSP path and the design path are quoted; the BSP type, the CPU name and the
                // template's extra arguments go into the script as they are.
                String command = "nios2-bsp " + setting.getBspType() + " " + shellQuote(bsp) + " " + shellQuote(sopcinfo);
                if(cpuName != null) command += " --cpu-name " + cpuName;
                writeScript(app, BSP_SCRIPT, command + " " + setting.getBspGenerateArgs() + "\n");
            }
            if(generateApp)
            {
                // The BSP path is made relative to the app directory, e.g. app
                // "/d/software_examples/app/hello" and BSP "/d/software_examples/bsp/hal" give
                // "../../bsp/hal". Equal paths give an empty string, which is replaced by "." so
                // --bsp-dir still gets an argument.
                String bspRelative = Paths.get(app).relativize(Paths.get(bsp)).toString();
                if(bspRelative.length() == 0) bspRelative = ".";
                // The script first changes to its own directory, so the relative BSP path and
                // "--src-dir ." resolve the same from any working directory.
                writeScript(app, APP_SCRIPT, "cd \"$(dirname \"$0\")\" || exit 1\n"
                        + "nios2-app-generate-makefile --bsp-dir " + shellQuote(bspRelative) + " --elf-name " + shellQuote(elf)
                        + " --src-dir . " + setting.getAppGenerateArgs() + " || exit 1\n"
                        + "make\n");
            }
        }
        catch(IOException e)
        {
            System.err.println("ERROR: " + e.getMessage());
            return 1;
        }

        if(verbose && setting.getAppMessage().length() > 0)
        {
            System.out.println(setting.getAppMessage());
        }
        return 0;
    }

    private void copyTemplate(Path from, Path to) throws IOException
    {
        Files.createDirectories(to);
        try(Stream<Path> paths = Files.walk(from))
        {
            // Files.walk lists a directory before its contents, so each target directory exists
            // before its files are copied. The first entry is the template root itself, whose
            // relative path is empty.
            for(Path source : (Iterable<Path>) paths::iterator)
            {
                Path relative = from.relativize(source);
                // Only the template.xml at the template's top level is skipped; a template.xml in
                // a subdirectory has a longer relative path and is copied.
                if(relative.toString().equals(TEMPLATE_FILE)) continue;
                Path target = to.resolve(relative.toString());
                if(Files.isDirectory(source))
                {
                    Files.createDirectories(target);
                }
                else
                {
                    // REPLACE_EXISTING lets a rerun overwrite files from an earlier run;
                    // COPY_ATTRIBUTES also carries the source's file attributes over.
                    Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                    if(verbose) System.out.println(target);
                }
            }
        }
    }

    private void writeScript(String dir, String scriptName, String commands) throws IOException
    {
        File script = new File(dir, scriptName);
        // The "#!/bin/sh" line is prepended, so callers pass only the script body.
        AltFile.writeFileX(script.getPath(), "#!/bin/sh\n" + commands);
        script.setExecutable(true);
        if(verbose) System.out.println(script.getPath());
    }

    private static String shellQuote(String value)
    {
        // A value made only of these characters is returned unchanged. Any other value is wrapped
        // in single quotes, with each embedded quote written as '\'' ; for example, it's becomes
        // 'it'\''s'.
        if(value.matches("[A-Za-z0-9_./:@%+=,-]+")) return value;
        return "'" + value.replace("'", "'\\''") + "'";
    }

    public String getTemplateType()
    {
        return templateType;
    }
    public void setTemplateType(String templateType)
    {
        this.templateType = templateType;
    }
    public String getCpuName()
    {
        return cpuName;
    }
    public void setCpuName(String cpuName)
    {
        this.cpuName = cpuName;
    }
    public String getSopcFile()
    {
        return sopcFile;
    }
    public void setSopcFile(String sopcFile)
    {
        this.sopcFile = sopcFile;
    }
    public String getSopcDir()
    {
        return sopcDir;
    }
    public void setSopcDir(String sopcDir)
    {
        this.sopcDir = sopcDir;
    }
    public void setProjectName(String projectName)
    {
        this.projectName = projectName;
    }
    public void setAppDir(String appDir)
    {
        this.appDir = appDir;
    }
    public void setBspDir(String bspDir)
    {
        this.bspDir = bspDir;
    }
    public void setElfName(String elfName)
    {
        this.elfName = elfName;
    }
    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }
    public void setGenerateApp(boolean generateApp)
    {
        this.generateApp = generateApp;
    }
    public void setGenerateBsp(boolean generateBsp)
    {
        this.generateBsp = generateBsp;
    }
}
