package com.torrazo.embeddedsw.flash.model.internal.utils;

import com.torrazo.embeddedsw.utilities.AltEnvironment;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.utilities.AltFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Holds a list of command line tools, writes them to a shell script and launches them. The arguments of a tool
 * carry their own shell quotes, so each command line is run through the shell.
 * 
 */
public class CommandLineToolsLauncher
{
	private List<CommandLineTool> commands = new ArrayList<CommandLineTool>();

	/**
	 * A command line tool of the Nios II kit, with its arguments.
	 */
	public class CommandLineTool
	{
		private String name;
		private AltEnvironment env;
		private String description;
		private List<String> args = new ArrayList<String>();

		/**
		 * @param name
		 *            the name of the tool in the bin directory of the Nios II kit
		 * @param env
		 *            the environment that locates the kit
		 */
		public CommandLineTool(String name, AltEnvironment env)
		{
			this.name = name;
			this.env = env;
		}

		public void setDescription(String description)
		{
			this.description = description;
		}

		public String getDescription()
		{
			return description;
		}

		/**
		 * Adds an argument as it is to be passed to the shell (quotes included).
		 */
		public void addArg(String arg)
		{
			args.add(arg);
		}

		public List<String> getArgs()
		{
			return args;
		}

		public String getName()
		{
			return name;
		}

		/**
		 * @return the bin directory of the Nios II kit, with a trailing slash, or "" when the kit is unknown (the
		 *         tool is then looked up in the PATH)
		 */
		public String getInstallDir()
		{
			String nios2Home = env == null ? null : env.getNios2Home();
			if (nios2Home == null)
				return "";
			return AltFile.ensureTrailingSlash(nios2Home) + "bin/";
		}

		/**
		 * @return the command line: the tool's path and its arguments
		 */
		@Override
		public String toString()
		{
			StringBuilder commandLine = new StringBuilder(getInstallDir() + name);
			for (String arg : args)
				commandLine.append(' ').append(arg);
			return commandLine.toString();
		}
	}

	public void addCommand(CommandLineTool command)
	{
		commands.add(command);
	}

	public List<CommandLineTool> getCommands()
	{
		return commands;
	}

	public void removeAll()
	{
		commands.clear();
	}

	/**
	 * Writes a shell script that echoes the description of each command and runs it.
	 */
	public void generateScript(File scriptFile) throws IOException
	{
		PrintWriter script = new PrintWriter(new FileWriter(scriptFile));
		try
		{
			script.println("#!/bin/sh");
			for (CommandLineTool command : commands)
			{
				if (command.getDescription() != null)
					script.println("echo '" + command.getDescription().replace("'", "'\\''") + "'");
				script.println(command.toString());
			}
		} finally
		{
			script.close();
		}
		scriptFile.setExecutable(true);
	}

	/**
	 * Runs the commands in order, logging each description and the output of the command. Stops at the first command
	 * that fails.
	 * 
	 * @return true if all commands succeeded
	 */
	public boolean executeCommands() throws IOException
	{
		for (CommandLineTool command : commands)
		{
			if (command.getDescription() != null)
				LoggingModelUtils.logInfo(command.getDescription());
			LoggingModelUtils.logDebug(command.toString());

			ProcessBuilder builder = new ProcessBuilder("sh", "-c", command.toString());
			builder.redirectErrorStream(true);
			Process process = builder.start();
			BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try
			{
				String line;
				while ((line = output.readLine()) != null)
					LoggingModelUtils.logConsole(Level.INFO, line);
			} finally
			{
				output.close();
			}

			int exitValue;
			try
			{
				exitValue = process.waitFor();
			} catch (InterruptedException e)
			{
				process.destroy();
				throw new IOException("Interrupted while running " + command.getName());
			}
			if (exitValue != 0)
			{
				LoggingModelUtils.logStatus(Level.SEVERE, command.getName() + " failed with exit code " + exitValue
						+ ": " + command.toString());
				return false;
			}
		}
		return true;
	}
}
