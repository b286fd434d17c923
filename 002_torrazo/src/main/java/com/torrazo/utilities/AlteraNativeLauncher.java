/*
 * Runs a single command line as a child process through a shell: COMSPEC or Cygwin bash on
 * Windows, /bin/bash elsewhere. Callers build the command with setCmd/appendCmd, optionally add
 * PATH entries and a starting directory, then call exec. getProcess copies the current
 * environment, puts the collected PATH prefix in front of PATH and adjusts a few variables before
 * handing everything to a process factory. A reader drains stdout and stderr into shared buffers
 * that callers read after exec returns. Static helpers convert path slashes and run cygpath or a
 * short-name batch file through the same launcher.
 */
package com.torrazo.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

// A more flexable Process Launcher both for windows and unix
// - Sets up shell and path environments for Cygwin
// - Has utility functions to call cygpath 
// - Simple call back for handling stderr and stdout

public class AlteraNativeLauncher
{
	// Collects the process' stdout and stderr into the buffers
	private class ProcessReader implements IProcessReader
	{
		/**
		 * Reads stdout on the calling thread until it closes, so exec only reaches waitFor once
		 * the child has closed its output.
		 */
		public void setProcess(Process p)
		{  		
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			final BufferedReader err = new BufferedReader(new InputStreamReader(p.getErrorStream()));

			// stderr is read in its own thread, so that a child filling it does not block while stdout is open
			Thread errReader = new Thread()
			{
				public void run()
				{
					String eline=null;
					try
					{
						while ((eline = err.readLine()) !=null)
						{
							// stderr is appended from the helper thread while stdout is appended
							// from the caller; both buffers are StringBuffers, whose methods are
							// synchronized.
							stderrBuffer.append(eline +"\n"); 
							if (isStderrEnable()) System.err.println(eline);
						}
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			};
			errReader.start();

			String line=null;
			try
			{

				while ( (line = in.readLine()) !=null)
				{
					stdoutBuffer.append(line + "\n"); 
					if (isStdoutEnable()) System.out.println(line);
				}			
				// Joining here means stderrBuffer holds all of stderr before setProcess returns,
				// so exec callers see complete buffers.
				errReader.join();
			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}


		}

	}

	public interface IProcessReader
	{
		abstract void setProcess(Process p);
	}

	private String cmd = null;
	private boolean outputEnable = false;

	private boolean cygwinEnable; 
	private boolean cygwinPathEnable;

	private File startingDirectory;

	private StringBuffer stdoutBuffer;
	private StringBuffer stderrBuffer;
	private boolean stderrEnable;
	private boolean stdoutEnable;
	private boolean running = false;
	private boolean done = false;

	private String prependPathWith;
	private String sopcKitNios2;
	private String quartusRootDir;

	private IProcessReader processReader;
	private IProcessFactory processFactory;



	public AlteraNativeLauncher()
	{
		stdoutEnable = false;
		stderrEnable = false;
		startingDirectory=null;
		cygwinEnable   = false;
		cygwinPathEnable = false;


		// The Nios II kit and Quartus root are read once, at construction. If a variable is unset
		// the field is null, and the path helpers below concatenate it as the text "null".
		sopcKitNios2 = System.getenv("SOPC_KIT_NIOS2");
		quartusRootDir = System.getenv("QUARTUS_ROOTDIR");

		prependPathWith = "";

		stderrBuffer = new StringBuffer();
		stdoutBuffer = new StringBuffer();
		// The default reader can be replaced with setProcessReader; exec hands every process to
		// whichever reader is set.
		setProcessReader(new ProcessReader());
	}

	public AlteraNativeLauncher(String cmd)
	{
		this();
		setCmd(cmd);
	}

	public AlteraNativeLauncher(String cmd[])
	{
		this();
		setCmd(cmd);
	}

	// general full path
	private String getCygwinDir() 
	{
		// Only non-empty on Windows with Cygwin enabled, because isCygwinEnable already returns
		// false on other systems.
		if (isCygwinEnable())
			return quartusRootDir + "\\bin\\cygwin\\bin";
		else
			return "";
	}


	private String getCygwinExe()
	{
		if (isCygwinEnable())
			return getCygwinDir() + "\\bash.exe";
		else
			return "";

	}

	public boolean isCygwinEnable()
	{
		// The stored flag is ignored off Windows, so Cygwin handling never applies there.
		if (!isWindowsOS())
			return false;
		return cygwinEnable;
	}

	public boolean isCygwinPathEnable()
	{
		if (!isWindowsOS())
			return false;
		return cygwinPathEnable;
	}

	// Enable / disable
	public void enableCygwin()
	{		
		// Guarded so that repeated calls add the Cygwin bin directory to the PATH prefix only
		// once.
		if (!isCygwinEnable())
			if (isWindowsOS())
			{
				cygwinEnable = true;
				cygwinPathSetup();
			}
	}


	// change Directories
	public File getStartingDirectory()
	{
		return startingDirectory;
	}

	public void setStartingDirectory(File _startingDirectory)
	{
		startingDirectory = _startingDirectory;
	}




	/**
	 * Returns the shell and its arguments; the last element is a prefix that getProcess completes
	 * by appending the command text.
	 */
	private String[] getRunCommand()
	{
		Vector<String> vCmd = new Vector<String>();
		if (isWindowsOS())
		{
			// Batch style setup
			if (isCygwinEnable())
			{
				vCmd.add(getCygwinExe());
				vCmd.add("-c");
			}
			else
			{
				String comspec = System.getenv("COMSPEC");
				vCmd.add(comspec);
				vCmd.add("/C");
			}
			// Windows gets an empty prefix and relies on the starting directory passed to the
			// process factory instead of a cd.
			vCmd.add("");
		} else
		{
			// bash setup; changes directory before running the command
			String cdCmd="";
			if (getStartingDirectory() != null)
			{
				// Example: starting directory /tmp/x and command "make all " produce the last
				// argument "cd '/tmp/x';make all ".
				cdCmd = "cd "+shellQuote(getStartingDirectory().getPath())+";";   
			}
			vCmd.add("/bin/bash");
			vCmd.add("-c"); 
			vCmd.add(cdCmd);				
		}

		return vCmd.toArray(new String[vCmd.size()]);
	}

	public String getCmd() { return cmd; }
	public void setCmd(String newCmd) { cmd = newCmd; }
	/**
	 * Appends the word plus a trailing space, so the finished command always ends with a space.
	 */
	public void appendCmd(String appendCmd) { cmd += appendCmd + " "; }

	public void setCmd(String[] cmd)
	{
		// Resets to empty first; for example {"ls","-l"} yields "ls -l ".
		setCmd("");
		for(int i=0; i < cmd.length; i++)
		{
			appendCmd(cmd[i]);
		}		
	}

	// entries are separated by the platform's path separator
	public void prependPath(String directory)
	{
		// Entries keep call order: prependPath("/a") then prependPath("/b") gives "/a:/b:", which
		// getProcess then puts before the existing PATH.
		prependPathWith += directory + (isWindowsOS() ? ";" : ":" ) ;
	}

	// Path related functions for modifying the path Env Settings

	public void cygwinPathSetup()	
	{
		if (!isCygwinPathEnable())
		{
			if (isWindowsOS())
			{
				// Marked enabled right after prepending so a second call does not add the
				// directory again.
				prependPath(getCygwinDir());
				cygwinPathEnable = true;
			}
		}
	}

	/**
	 * Adds the kit's bin and sdk2/bin, then one toolchain directory chosen by enableNios2Gcc4; the
	 * Windows branch also prints the gcc4 directory.
	 */
	void nios2edsPathSetup(boolean enableNios2Gcc4)
	{
		if (isWindowsOS())
		{
			prependPath(sopcKitNios2 + "\\bin");
			prependPath(sopcKitNios2 + "\\sdk2\\bin");
			if (enableNios2Gcc4)
			{
				prependPath(sopcKitNios2 + "\\bin\\gnu\\H-i686-mingw32\\bin");
				System.out.println(sopcKitNios2 + "\\bin\\gnu\\H-i686-mingw32\\bin");
			}
			else
			{
				prependPath(sopcKitNios2 + "\\bin\\nios2-gnutools\\H-i686-pc-cygwin\\bin");
			}
		} else
		{
			prependPath(sopcKitNios2 + "/bin");
			prependPath(sopcKitNios2 + "/sdk2/bin");
			if (enableNios2Gcc4)
			{
				prependPath(sopcKitNios2 + "/bin/gnu/H-i686-pc-linux-gnu/bin");
			}
			else
			{
				prependPath(sopcKitNios2 + "/bin/nios2-gnutools/H-i686-pc-linux-gnu/bin");
			}
		}		 	
	}

	public void nios2edsSopcBuilderPathSetup()
	{ 
		if (isWindowsOS())
		{
			prependPath(quartusRootDir + "\\sopc_builder\\bin");
		} else
		{
			prependPath(quartusRootDir + "/sopc_builder/bin");		 	
		}
		// The SOPC Builder bin is prepended before the kit entries, so it is searched first.
		nios2edsPathSetup(false);
	}

	public void nios2edsSopcBuilderPathSetupWithGcc4InPath()
	{ 
		if (isWindowsOS())
		{
			prependPath(quartusRootDir + "\\sopc_builder\\bin");
		} else
		{
			prependPath(quartusRootDir + "/sopc_builder/bin");		 	
		}
		nios2edsPathSetup(true);
	}

	public void nios2edsPathSetup()
	{
		nios2edsPathSetup(false);		
	}

	public void nios2edsGcc4PathSetup()
	{
		nios2edsPathSetup(true);		
	}



	public Process getProcess() throws IOException
	{

		// For cygwin, we'll need to reommend the following 

		// SHELLOPTS = igncr  this stands for ignore carraige returns.
		// Cygwin requires this option to run bash related shells.
		// Most of the time, it is ignorable

		// CYGWIN 

		Map<String,String> envMap = System.getenv(); // Get Environemnt Vars


		List<String> envStrArrList = new ArrayList<String>();
		for (String varName: envMap.keySet())
		{
			String varValue = envMap.get(varName);

			// Update Values here..
			if (varName.equalsIgnoreCase("PATH")) 
				varValue = prependPathWith+varValue;


			if (varName.equalsIgnoreCase("SOPC_KIT_NIOS2")) 
			{
				varValue = AltFile.goodSlash(varValue);
			}

			if (varName.equalsIgnoreCase("QUARTUS_ROOTDIR")) 
			{
				varValue = AltFile.goodSlash(varValue);
			}

			if (!isCygwinEnable())
			{
				envStrArrList.add(varName + "=" + varValue);
			} else
			{
				// Any existing SHELLOPTS and CYGWIN are dropped so that the fixed values added
				// after the loop are the only ones in the environment.
				if ( ! (varName.equalsIgnoreCase("SHELLOPTS") || varName.equalsIgnoreCase("CYGWIN"))) 
				{
					envStrArrList.add(varName + "=" + varValue);
				}	
			}		  	  
		}

		if (isCygwinEnable())
		{
			envStrArrList.add("SHELLOPTS=igncr"); // add Bash or Korn Shell bug fix
			envStrArrList.add("CYGWIN=nodosfilewarning");  
		}  

		String[] envStrArr = envStrArrList.toArray(
				new String[envStrArrList.size()]
				                               );

		String[] fullCmd = getRunCommand();

		// Completes the shell's last argument, for example "/C" followed by "" + "dir " on
		// Windows.
		fullCmd[fullCmd.length-1] += getCmd();     

		if (isOutputEnable())
		{
			if (getStartingDirectory() != null) System.out.println("cd "+getStartingDirectory());
			System.out.println(getCmd());
		}

		Process p = 
			getProcessFactory().createProcess(fullCmd, envStrArr,  getStartingDirectory());     

		return p;

	}

	public void setProcessFactory(IProcessFactory processFactory)
	{
		this.processFactory = processFactory;
	}

	public IProcessFactory getProcessFactory()
	{
		// A RuntimeProcessFactory is created on first use unless one was set beforehand.
		if (processFactory == null)
			processFactory = new RuntimeProcessFactory();
		return processFactory;
	}

	public int exec()
	{
		if (isDone())
		{
			System.err.println("Error: Command already done");
			return -1;
		}

		if (isRunning())
		{
			// Calls made while a process is running are refused with -1 instead of starting a
			// second process.
			System.err.println("ERROR: Command already running");
			return -1;
		}

		int returnCode = -1;
		Process p;
		try
		{
			// Set before getProcess so that an overlapping call is rejected even while the process
			// is still being created.
			running = true;
			p = getProcess();

			// Output is read before waitFor so the child does not stall on a full pipe; waitFor
			// then supplies the exit code.
			processReader.setProcess(p);
			returnCode = p.waitFor();			
		} catch (IOException e)
		{
			// When the process cannot be started or the wait is interrupted, returnCode stays -1
			// and the buffers hold whatever was read.
			e.printStackTrace();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		running=false;
		done=false;
		return returnCode;
	}




	public void setProcessReader(IProcessReader processReader)
	{
		this.processReader = processReader;
	}

	public boolean isStderrEnable()
	{
		return stderrEnable;
	}

	public void setStderrEnable(boolean stderrEnable)
	{
		this.stderrEnable = stderrEnable;
	}

	public boolean isStdoutEnable()
	{
		return stdoutEnable;
	}

	public void setStdoutEnable(boolean stdoutEnable)
	{
		this.stdoutEnable = stdoutEnable;
	}

	public boolean isRunning()
	{
		return running;
	}

	public boolean isDone()
	{
		return done;
	}

	public StringBuffer getStdoutBuffer()
	{
		return stdoutBuffer;
	}

	public StringBuffer getStderrBuffer()
	{
		return stderrBuffer;
	}

	public boolean isOutputEnable()
	{
		return outputEnable;
	}

	public void setOutputEnable(boolean outputEnable)
	{
		this.outputEnable = outputEnable;
	}

	private boolean isWindowsOS()
	{
		return isWindows();
	}

	public static boolean isWindows()
	{
		// Matches any os.name beginning with "windows", ignoring case.
		String osName = System.getProperty("os.name").toLowerCase();
		return (osName.startsWith("windows"));
	} 

	public static String mixedpath(String Path)
	{
		String output;
		output = Path.replace('\\', '/');
		return output;
	}

	public static String dospath(String Path)
	{
		String output;
		output = Path.replace('/', '\\');
		return output;
	}

	// returns null if cygpath fails
	public static String cygpath(String path)
	{		
		if (!isWindows())
		{
			// if we're not in windows mode
			// we'll just return the same string passed in
			// IMPORTANT THE DECISION to allow Unix styl or native parse is up to the caller.
			// if you're passing in unix style and you need a true native output, you're in trouble
			return path;
		}

		// On Windows a null path gives null and a blank path gives "" without starting a process.
		if (path == null) return null;
		path = path.trim();
		if (path.length() == 0) return "";



		path = mixedpath(path);

		// Example: "C:\work\a b" becomes "C:/work/a b", then runs as: cygpath -m 'C:/work/a b'.
		AlteraNativeLauncher cyglaunch = new AlteraNativeLauncher("cygpath -m "+shellQuote(path));
		cyglaunch.enableCygwin();
		int exitVal = cyglaunch.exec();

		if (exitVal !=0) 
		{ 
			return null; 
		}
		else
		{
			// cygpath prints one line, so dropping newlines leaves just the converted path.
			return cyglaunch.getStdoutBuffer().toString().replace("\n", "");
		}

	}


	// might be blank
	public static String cygpath8_3(String path)
	{
		if (!isWindows())
			return path;

		if (path == null) return null;
		path = path.trim();
		if (path.length() == 0) return "";

		// A throwaway launcher is used mostly to read SOPC_KIT_NIOS2; Cygwin is left off, so the
		// batch file runs under COMSPEC /C.
		AlteraNativeLauncher shortpath = new AlteraNativeLauncher();
		String getsfn = shortpath.getSopcKitNios2() + "/bin/cygpath/getsfn.bat";
		getsfn = "\"" + dospath(getsfn)+"\"";
		path   = dospath(path);

		// The whole line is wrapped in one more pair of quotes around the quoted script and the
		// quoted path.
		shortpath.setCmd("\""+getsfn + " \"" + path + "\"\"");
		int ret = shortpath.exec();
		String retS =shortpath.getStdoutBuffer().toString().replace("\n", "");

		// On failure the error is printed and whatever stdout held is returned unchanged, possibly
		// blank; on success slashes are turned forward.
		if (ret != 0) 
		{
			System.out.println("ERROR: cygpath8_3 failed: shortpath.exec():"+ret+":");
		}
		else
			retS = mixedpath(retS); 

		return retS;
	}

	// quotes a single argument for bash so it is passed literally
	private static String shellQuote(String arg)
	{
		// Each single quote becomes '\'' inside the quoted string, so it's is passed as 'it'\''s'.
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	public static void info(String str)
	{
		System.out.println("INFO: "+str);
	}

	public static void warn(String str)
	{
		System.err.println("WARNING: "+str);
	}

	public static void error(String str)
	{
		System.err.println("ERROR: "+str);
	}


	public String getQuartusRootDir()
	{
		return quartusRootDir;
	}


	public String getSopcBuilderRootDir()
	{
		// Uses the platform separator, unlike the hard-coded slashes in the path setup methods.
		return quartusRootDir + File.separator + "sopc_builder";
	}


	public String getSopcKitNios2()
	{
		return sopcKitNios2;
	}


	public String getPerlExe()
	{
		if (isWindowsOS())
		{
			return getQuartusRootDir()+"\\bin\\perl\\bin\\perl.exe";
		} else
		{
			return getQuartusRootDir()+"/linux/perl/bin/perl";
		}  	
	}

}
