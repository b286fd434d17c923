/*
 * Builds and looks up parameter descriptors for settings. createParameterDescriptor turns a
 * Setting into a ParameterDescriptor, using getType and getValue to swap the UnquotedString and
 * BooleanDefineOnly wrappers for String and Boolean. For String types it attaches a range checker
 * that reads the legal ranges only when a check runs, so addChoices can fill them in afterwards.
 * Descriptors are found by case-insensitive name among an element's descriptors; isParameter,
 * addChoices and the grouping method all build on that lookup.
 */
package com.torrazo.embeddedsw.elements.utils;

import com.torrazo.embeddedsw.schema.SettingsDocument.Settings.Setting;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopcmodel.util.ParameterDescriptor;
import com.torrazo.sopcmodel.util.ParameterDescriptor.Range;
import com.torrazo.sopcmodel.util.ParameterDescriptor.RangeChecker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParameterDescriptorUtils {

	public static ParameterDescriptor createParameterDescriptor(
			final Setting setting) {
		final ParameterDescriptor paramDesc = ParameterDescriptor.create();

		final String name = setting.getSettingName();
		paramDesc.setName(name);
		paramDesc.setDisplayName(name);
		paramDesc.setEnabled(true);
		paramDesc.setVisible(true);

		final Class<?> settingType = getType(setting);
		paramDesc.setType(settingType);

		paramDesc.setCurrentlyValid(true);

		// The restrictions text is appended to the description unless it is exactly "none":
		// description "Stack size" with restrictions "must be even" becomes "Stack size must be
		// even".
		if (setting.getRestrictions().equals("none"))
			paramDesc.setDescription(setting.getDescription());
		else
			paramDesc.setDescription(setting.getDescription() + " "
					+ setting.getRestrictions());
		paramDesc.setType(settingType);

		final Object value = getValue(setting);
		paramDesc.setDefaultValue(value);

		if ((settingType == String.class)
				|| (settingType == UnquotedString.class)) {
			// The checker accepts a value only if its text equals, ignoring case, the low end of
			// some legal range; with no legal ranges it returns false.
			paramDesc.addExtension(RangeChecker.class, new RangeChecker() {
				@Override
				public boolean checkParameterRange(final IElement element) {
					boolean result = true;
					// the value must match the low end of one of the legal
					// ranges (case-insensitive)
					final Collection<Range> ranges = paramDesc
							.getLegalRanges();
					final String pdName = name;
					final Object elementValue = element.getValue(pdName,
							settingType);
					boolean foundARange = false;
					for (final Range range : ranges) {
						foundARange |= check1Range(elementValue, range);
					}
					result &= foundARange;
					return result;
				}

				private boolean check1Range(final Object elementValue,
						final Range range) {
					final Object low = range.getLow();
					if (elementValue.toString().toLowerCase()
							.equals(low.toString().toLowerCase())) {
						return true;
					}
					return false;
				}
			});
		}

		return paramDesc;
	}

	public static Object getValue(final Setting setting) {
		Object value = SettingUtils.getSettingValue(setting);
		// Unwraps the setting wrappers so the default value matches the type from getType: an
		// UnquotedString becomes its text, and a BooleanDefineOnly becomes the Boolean parsed from
		// "true" or "false".
		if (value.getClass().isAssignableFrom(UnquotedString.class)) {
			value = value.toString();
		} else if (value.getClass().isAssignableFrom(BooleanDefineOnly.class)) {
			value = new Boolean(value.toString());
		}
		return value;
	}

	public static Class<?> getType(final Setting setting) {
		Class<?> type = SettingUtils.getSettingType(setting);
		if (type.isAssignableFrom(UnquotedString.class)) {
			type = String.class;
		} else if (type.isAssignableFrom(BooleanDefineOnly.class)) {
			type = Boolean.class;
		}
		return type;
	}

	public static IParameterDescriptor<?> getParameterDescriptor(
			final String settingName,
			final Collection<IParameterDescriptor> params) {
		for (final IParameterDescriptor<?> param : params) {
			// Returns the first descriptor whose name matches ignoring case, or null when none
			// does.
			if (param.getName().equalsIgnoreCase(settingName))
				return param;
		}
		return null;
	}

	public static IParameterDescriptor<?> getParameterDescriptor(
			final String settingName, final IElement element) {

		return getParameterDescriptor(settingName,
				element.getParameterDescriptors());
	}

	public static <T> void addChoices(final Collection<T> choices,
			final Setting setting,
			final Collection<IParameterDescriptor> params) {
		final IParameterDescriptor<?> paramDesc = ParameterDescriptorUtils
				.getParameterDescriptor(setting.getSettingName(), params);
		ParameterDescriptor param = null;
		// The cast only goes ahead when the descriptor's runtime class is ParameterDescriptor
		// itself or a supertype of it; otherwise a RuntimeException is thrown.
		if (paramDesc.getClass().isAssignableFrom(ParameterDescriptor.class)) {
			param = ParameterDescriptor.class.cast(paramDesc);
		}
		if (param == null) {
			throw new RuntimeException(
					"The parameter descriptor is not "
							+ "assiganable from ParameterDescriptor.class.");
		}

		// Only String-typed descriptors get choices, and each choice becomes a range whose low and
		// high are both that choice. Choices "none" and "uart" give two such ranges, and the
		// string checker then accepts "UART".
		if (param.getType() == String.class) {
			final Collection<Range<T>> legalRanges = new ArrayList<Range<T>>();
			for (final T choice : choices) {
				legalRanges.add(new Range(choice, choice));
			}

			param.setLegalRanges(legalRanges);
		}
	}

	public static boolean isParameter(final IElement element, final String name) {
		final Collection<IParameterDescriptor> params = element
				.getParameterDescriptors();
		final IParameterDescriptor<?> paramDesc = ParameterDescriptorUtils
				.getParameterDescriptor(name, params);
		return paramDesc != null;
	}

	/**
	 * Creates groups of parameter descriptors based on group membership
	 * information in the settings input.
	 * 
	 * @param settings
	 *            settings that include group membership information
	 * @param element
	 *            element that owns the parameter descriptors of the settings
	 * @return a map of parameter descriptor groups.
	 */
	public static Map<String, List<IParameterDescriptor<?>>> getParameterDescriptorGroups(
			final Set<Setting> settings, final IElement element) {
		Map<String, List<IParameterDescriptor<?>>> paramGroupMap = new HashMap<String, List<IParameterDescriptor<?>>>();
		List<IParameterDescriptor<?>> commonParameterDescriptors = new LinkedList<IParameterDescriptor<?>>();
		// Both groups are always present in the result, even when empty.
		paramGroupMap.put("Common", commonParameterDescriptors);
		List<IParameterDescriptor<?>> advancedParameterDescriptors = new LinkedList<IParameterDescriptor<?>>();
		paramGroupMap.put("Advanced", advancedParameterDescriptors);
		for (Setting setting : settings) {
			IParameterDescriptor<?> pd = ParameterDescriptorUtils
					.getParameterDescriptor(setting.getSettingName(), element);
			if (pd != null) {
				// Only a group of exactly "Common" (case-sensitive) goes there; a null or any
				// other group goes to "Advanced", and settings with no descriptor on the element
				// are left out.
				if ((setting.getGroup() != null)
						&& setting.getGroup().equals("Common")) {
					commonParameterDescriptors.add(pd);
				} else {
					advancedParameterDescriptors.add(pd);
				}
			}
		}

		return paramGroupMap;
	}
}
