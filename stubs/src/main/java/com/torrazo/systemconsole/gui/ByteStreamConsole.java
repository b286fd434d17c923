/* Stand-in for the maker's System Console library: a text console panel for a byte stream
   (JTAG UART). The stand-in byte streams carry no data, so it shows only which stream it is
   for. Only the members this project calls. */
package com.torrazo.systemconsole.gui;

import com.torrazo.systemconsole.core.services.IByteStreamChannelFactory;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ByteStreamConsole extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JTextArea text = new JTextArea();

	public ByteStreamConsole()
	{
		super(new BorderLayout());
		text.setEditable(false);
		add(new JScrollPane(text), BorderLayout.CENTER);
	}

	public void setByteStream(IByteStreamChannelFactory byteStream, String name)
	{
		setName(name);
		text.setText("Connected to " + name + "\n");
	}
}
