/*
 * Renders one property either as a single line or as a "name =" line followed by indented value
 * lines. The header and the body each build their own value report and use its line count to
 * choose the form, so the two always agree on the layout.
 */
package com.torrazo.embeddedsw.devicetree.report;

import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeProperty;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class DeviceTreePropertyReport extends DeviceTreeReport {

	private IDeviceTreeProperty property;

	public DeviceTreePropertyReport(IDeviceTreeProperty property){
		this(null, property);
	}
	public DeviceTreePropertyReport(DeviceTreeNodeReport parentReport, IDeviceTreeProperty property) {
		super(parentReport);
		this.property = property;
	}

	@Override
	List<String> getHeader() {
		List<String> lines = new Vector<>();
		if (this.property.getDescription()!=null && this.property.getDescription().length() > 0){
			List<String> descriptionLines = Arrays.asList(this.property.getDescription().split(EOL));
			lines.addAll(createCommentBlock(descriptionLines));
		}
		// A property without a value is written as its name alone, e.g. "status;".
		if ( this.property.getPropertyValue() == null){
			lines.add(this.property.getName()+";"+EOL);

		} else {
			DeviceTreePropertyValueReport report = new DeviceTreePropertyValueReport(null, this.property.getPropertyValue());
			// A one-line value is appended after " = ". Its text already ends with ";" and the
			// separator, e.g. "reg = <0x00001000>;".
			if ( report.getContent().size() == 1 ){
				lines.add(this.property.getName()+" = "+report.toString());
			} else {
				lines.add(this.property.getName()+" ="+EOL);
			}
		}
		return lines;
	}

	@Override
	List<String> getBody() {
		List<String> lines = new Vector<>();
		if (this.property.getPropertyValue() != null) {
			DeviceTreePropertyValueReport report = new DeviceTreePropertyValueReport(this, this.property.getPropertyValue());
			// Only multi-line values go in the body, where getContent indents them one tab under
			// the "name =" line.
			if ( report.getContent().size() > 1 ){
				lines.addAll(report.getContent());
			}
		}
		return lines;
	}

}
