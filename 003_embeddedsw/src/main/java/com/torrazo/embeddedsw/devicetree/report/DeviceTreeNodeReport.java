/*
 * Renders one node as source text: an optional comment block from its description, a "name {"
 * line, the indented property and child lines, then "};". The body builds a report for each
 * property and each child node, with this report as parent. Nesting therefore recurses through
 * getContent, and each level adds one tab.
 */
package com.torrazo.embeddedsw.devicetree.report;

import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;
import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeProperty;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class DeviceTreeNodeReport extends DeviceTreeReport {

	private IDeviceTreeNode node;

	public DeviceTreeNodeReport(IDeviceTreeNode node){
		this(null, node);
	}
	public DeviceTreeNodeReport(DeviceTreeNodeReport parentReport, IDeviceTreeNode node) {
		super(parentReport);
		this.node = node;
	}

	IDeviceTreeNode getNode() {
		return this.node;
	}

	@Override
	List<String> getHeader() {
		List<String> lines = new Vector<>();
		// The description is split on the platform line separator, so multi-line text becomes a
		// multi-line comment block.
		if (this.node.getDescription()!=null && this.node.getDescription().length() > 0){
			List<String> descriptionLines = Arrays.asList(this.node.getDescription().split(EOL));
			lines.addAll(createCommentBlock(descriptionLines));
		}
		lines.add(this.node.getName()+" {"+EOL);
		return lines;
	}

	@Override
	List<String> getBody() {
		List<String> lines = new Vector<>();
		for( IDeviceTreeProperty property : this.node.getProperties()){
			DeviceTreePropertyReport propertyReport = new DeviceTreePropertyReport(this, property);
			lines.addAll(propertyReport.getContent());
		}
		// A blank line separates properties from children only when both exist.
		if ( this.node.getProperties().size()>0 && this.node.getNodes().size()>0){
			lines.addAll((new DeviceTreeEmptyReport(this)).getContent());
		}
		int nodesCount = this.node.getNodes().size();
		for( int n=0; n<nodesCount; n++){
			IDeviceTreeNode node =  this.node.getNodes().get(n);
			DeviceTreeNodeReport nodeReport = new DeviceTreeNodeReport(this, node);
			lines.addAll(nodeReport.getContent());
			// Blank lines go between children and never after the last one; three children get two
			// blank lines.
			if (nodesCount>1 && n+1 < nodesCount){
				lines.addAll((new DeviceTreeEmptyReport(this)).getContent());
			}
		}
		return lines;
	}

	@Override
	List<String> getFooter() {
		return Arrays.asList(new String[]{"};"+EOL});
	}

}
