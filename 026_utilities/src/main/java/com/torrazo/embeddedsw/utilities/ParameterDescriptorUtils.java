package com.torrazo.embeddedsw.utilities;

import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopcmodel.util.ParameterDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A collection of static methods to interrogate and manage ParameterDescriptors.
 */
public final class ParameterDescriptorUtils {

    private ParameterDescriptorUtils() {
    }

    /**
     * Creates a {@link ParameterDescriptor} from a {@link SettingsDocument.Settings.Setting}
     *
     * @param setting the {@link SettingsDocument.Settings.Setting} from which to create the {@link ParameterDescriptor}
     * @return the created {@link ParameterDescriptor}
     */
    public static ParameterDescriptor createParameterDescriptor(SettingsDocument.Settings.Setting setting) {
        final ParameterDescriptor paramDesc = ParameterDescriptor.create();
        return updateParameterDescriptor(paramDesc, setting);
    }

    /**
     * Fills in and returns the same instance it is given. The display name is always the raw
     * setting name. Range checkers are registered here, and they read the descriptor's legal
     * ranges each time they run.
     */
    private static ParameterDescriptor updateParameterDescriptor(ParameterDescriptor paramDesc, SettingsDocument
            .Settings.Setting setting) {

        String name = setting.getSettingName();
        paramDesc.setName(name);
        paramDesc.setDisplayName(name);
        Class<?> settingType = getType(setting);
        paramDesc.setType(settingType);
        paramDesc.setCurrentlyValid(true);

        final String restrictions = setting.getRestrictions();
        final String description = setting.getDescription();
        // For example, description Size with restrictions 1:8 gives "Size 1:8". Restrictions of
        // exactly none give Size alone. Restrictions without a description set no description.
        if (restrictions != null && description != null) {
            if (restrictions.equals("none")) {
                paramDesc.setDescription(description);
            } else {
                paramDesc.setDescription(description + " " + restrictions);
            }
        } else if (description != null) {
            paramDesc.setDescription(description);
        }

        paramDesc.setType(settingType);
        final Object value = ParameterDescriptorUtils.getValue(setting);
        paramDesc.setDefaultValue(value);

        // A String value passes if it equals, ignoring case, the low end of at least one legal
        // range; high ends are never compared. With no legal ranges the check fails, because
        // foundARange starts false.
        if ((settingType == String.class) || (settingType == UnquotedString.class)) {
            paramDesc.addExtension(ParameterDescriptor.RangeChecker.class,
                    new ParameterDescriptor.RangeChecker() {

                        @Override
                        public boolean checkParameterRange(IElement element) {
                            boolean result = true;
                            // The ranges are read at check time, so ranges set later, for example
                            // by addChoices, apply without registering a new checker.
                            final List<IParameterDescriptor.Range> ranges = paramDesc.getLegalRanges();
                            final String paramName = name;
                            final Object value = element.getValue(paramName, settingType);

                            boolean foundARange = false;
                            for (IParameterDescriptor.Range r : ranges) {
                                foundARange |= check1Range(value, r);
                            }
                            result &= foundARange;

                            return result;
                        }

                        private boolean check1Range(Object value, IParameterDescriptor.Range r) {
                            final Object low = r.getLow();
                            if (value.toString().toLowerCase().equals(low.toString().toLowerCase())) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
        }

        // A HexNumber passes if it lies inside at least one range. Both bounds are inclusive: the
        // range 16:255 accepts 16 and 255 and rejects 256. The low end must be a Long.
        if (settingType == HexNumber.class) {
            paramDesc.addExtension(ParameterDescriptor.RangeChecker.class,
                    new ParameterDescriptor.RangeChecker() {

                        @Override
                        public boolean checkParameterRange(IElement element) {
                            boolean result = true;
                            final List<IParameterDescriptor.Range> ranges = paramDesc.getLegalRanges();
                            final String paramName = name;
                            final HexNumber value = (HexNumber) element.getValue(paramName, settingType);

                            boolean foundARange = false;
                            for (IParameterDescriptor.Range r : ranges) {
                                foundARange |= check1Range(value, r);
                            }
                            result &= foundARange;

                            return result;
                        }

                        private boolean check1Range(HexNumber value, IParameterDescriptor.Range r) {
                            final Long low = (Long) r.getLow();
                            final Object high = r.getHigh();
                            // The upper bound is enforced only when the high end is a Long. A
                            // String high end from calculateLegalRanges leaves the range open
                            // above.
                            if ((high instanceof Long) && value.getNumber() > ((Long) high).longValue()) {
                                return false;
                            } else if (value.getNumber() < low.longValue()) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                    });
        }

        return paramDesc;
    }

    /**
     * Returns the value of a {@link SettingsDocument.Settings.Setting}
     *
     * @param setting the {@link SettingsDocument.Settings.Setting} from which to retrieve the value
     * @return the value of the {@link SettingsDocument.Settings.Setting}
     */
    public static Object getValue(SettingsDocument.Settings.Setting setting) {
        Object value = SettingUtils.getSettingValue(setting);
        if (value == null) {
            return null;
        } else if (value.getClass().isAssignableFrom(UnquotedString.class)) {
            value = value.toString();
        } else if (value.getClass().isAssignableFrom(
                BooleanDefineOnly.class)) {
            String valueStr = value.toString();
            // 1 and 0 are mapped first because the Boolean constructor yields true only for "true"
            // in any case. Any other text becomes false.
            if (valueStr.equals("1")) {
                valueStr = "true";
            } else if (valueStr.equals("0")) {
                valueStr = "false";
            }
            value = new Boolean(valueStr);
        }
        return value;
    }

    /**
     * Returns the data type of a {@link SettingsDocument.Settings.Setting}
     *
     * @param setting the {@link SettingsDocument.Settings.Setting} from which to retrieve the data type
     * @return the data type of the {@link SettingsDocument.Settings.Setting}
     */
    public static Class<?> getType(SettingsDocument.Settings.Setting setting) {
        // This mirrors the conversions in getValue so the declared type and the default value
        // agree. A null type is returned unchanged.
        Class<?> type = SettingUtils.getSettingType(setting);
        if ((type != null) && type.isAssignableFrom(UnquotedString.class)) {
            type = String.class;
        } else if (type != null && type.isAssignableFrom(BooleanDefineOnly.class)) {
            type = Boolean.class;
        }
        return type;
    }

    /**
     * Finds a parameter descriptor by name, ignoring case.
     *
     * @param settingName the name of the {@link ParameterDescriptor}
     * @param params a {@link Collection} of {@link IParameterDescriptor} objects
     * @return the {@link IParameterDescriptor} that matches the settingName, or null if none matches
     */
    public static IParameterDescriptor getParameterDescriptor(String settingName,
            Collection<IParameterDescriptor> params) {
        // The first match in iteration order wins. A null settingName matches nothing and gives
        // null.
        IParameterDescriptor paramDesc = null;
        for (IParameterDescriptor param : params) {
            if (param.getName().equalsIgnoreCase(settingName)) {
                paramDesc = param;
                break;
            }
        }
        return paramDesc;
    }

    /**
     * Finds a parameter descriptor of an element by name, ignoring case.
     *
     * @param settingName the name of the {@link ParameterDescriptor}
     * @param element a {@link IElement} from which to retrieve the {@link IParameterDescriptor} from
     * @return the {@link IParameterDescriptor} that matches the settingName, or null if none matches
     */
    public static IParameterDescriptor getParameterDescriptor(String settingName, final IElement element) {
        return getParameterDescriptor(settingName, element.getParameterDescriptors());
    }

    /**
     * Adds set of choices to the legal ranges of a {@link ParameterDescriptor}
     * 
     * @param choices a {@link Collection} or choices
     * @param setting the {@link SettingsDocument.Settings.Setting} from which to obtain the {@link ParameterDescriptor}
     * @param params a {@link Collection} of {@link ParameterDescriptor} objects to search for the setting's parameter
     * descriptor
     */
    public static <T> void addChoices(Collection<T> choices, SettingsDocument.Settings.Setting setting,
            Collection<IParameterDescriptor> params) {

        // Sanity check:
        if (setting == null) {
            // A null setting is ignored quietly, whereas a setting whose descriptor is missing
            // throws.
            return;
        }

        final IParameterDescriptor paramDesc = getParameterDescriptor(setting.getSettingName(), params);
        if (paramDesc == null) {
            throw new RuntimeException("The parameter descriptor not found for setting: " +
                    setting.getSettingName());
        }
        ParameterDescriptor param = null;
        // This accepts only a descriptor whose class is ParameterDescriptor itself or one of its
        // supertypes. A subclass instance leads to the exception below.
        if ((paramDesc != null) && paramDesc.getClass().isAssignableFrom(ParameterDescriptor.class)) {
            param = ParameterDescriptor.class.cast(paramDesc);
        }
        if (param == null) {
            throw new RuntimeException("The parameter descriptor is not assignable from ParameterDescriptor.class " +
                    "for setting: " + setting.getSettingName());
        }

        // Only String parameters take choices. Each choice becomes a single-value range, and the
        // whole list replaces any earlier legal ranges. Other types are left untouched.
        if (param.getType() == String.class) {
            List<IParameterDescriptor.Range> legalRanges = new ArrayList<>();
            for (T choice : choices) {
                legalRanges.add(new ParameterDescriptor.Range(choice, choice));
            }
            param.setLegalRanges(legalRanges);
        }
    }

    /**
     * Breaks a space-delimited string of ranges into a list of {@link IParameterDescriptor.Range} objects
     * 
     * @param range a space-delimited string of ranges
     * @param type a {@link IParameterDescriptor} data type
     * @return a list of the {@link IParameterDescriptor.Range} objects
     */
    public static List<IParameterDescriptor.Range> calculateLegalRanges(String range, Class<?> type) {

        // The split pattern breaks on a space only when an even number of double quotes follows
        // it, so a quoted choice that contains spaces stays one token. For example, a "b c" d
        // gives the tokens a, "b c" and d.
        List<IParameterDescriptor.Range> legalRanges = new ArrayList<>();

        // split on spaces that are not inside double quotes
        for (String token : range.split(" (?=([^\"]*\"[^\"]*\")*[^\"]*$)")) {

            // Runs of spaces and a leading space yield empty tokens. They add no range and raise
            // no error.
            if ((token == null) || (token.length() <= 0)) {
                continue;
            }

            // One matching pair of outer quotes is stripped, so "x" and 'x' both become x. A bare
            // "" becomes empty and is dropped by the next check.
            if (token.matches("^\".*\"$") || token.matches("^'.*'$")) {
                token = token.substring(1, token.length() - 1);
            }

            if (token.length() <= 0) {
                continue;
            }
            // The limit of 2 splits at the first colon only, so later colons stay in the high
            // part. For example, 10:20 gives 10 and 20, and a:b:c gives a and b:c.
            final String[] parts = token.split(":", 2);
            if (Long.class.equals(type) || HexNumber.class.equals(type)) {
                // The low end must be plain decimal digits. A sign or 0x prefix rejects the whole
                // string, not just this token. A high end that is not digits is kept as a String,
                // which the HexNumber checker treats as having no upper bound. A single value n
                // becomes the range n to n.
                if (parts[0].matches("^\\d+$")) {
                    if (parts.length == 2) {
                        if (parts[1].matches("^\\d+$")) {
                            legalRanges.add(new ParameterDescriptor.Range(Long.valueOf(parts[0]), Long.valueOf
                                    (parts[1])));
                        } else {
                            legalRanges.add(new ParameterDescriptor.Range(Long.valueOf(parts[0]), parts[1]));
                        }
                    } else {
                        legalRanges.add(new ParameterDescriptor.Range(Long.valueOf(parts[0]), Long.valueOf
                                (parts[0])));
                    }
                } else {
                    throw new RuntimeException("\"" + range + "\"" + " is not a valid range");
                }
            } else if (String.class.equals(type)) {
                if (parts.length > 0) {
                    // An empty high part, as in x:, gives the single-value range x to x.
                    if (parts.length == 2 && parts[1].length() > 0) {
                        legalRanges.add(new ParameterDescriptor.Range(parts[0], parts[1]));
                    } else {
                        legalRanges.add(new ParameterDescriptor.Range(parts[0], parts[0]));
                    }
                } else {
                    throw new RuntimeException("\"" + range + "\"" + " is not a valid range");
                }
            } else if (Boolean.class.equals(type)) {
                if (String.valueOf(parts[0].toLowerCase()).equals("true") || String.valueOf
                        (parts[0].toLowerCase()).equals("false") || String.valueOf(parts[0].toLowerCase()).equals
                        ("1") || String.valueOf(parts[0].toLowerCase()).equals("0")) {
                    if (parts.length == 2) {
                        if (String.valueOf(parts[1].toLowerCase()).equals("true") || String.valueOf(parts[1]
                                .toLowerCase()).equals("false") || String.valueOf(parts[1].toLowerCase()).equals("1")
                                || String.valueOf(parts[1].toLowerCase()).equals("0")) {
                            legalRanges.add(new ParameterDescriptor.Range(Boolean.valueOf(parts[0]), Boolean.valueOf
                                    (parts[1])));
                        } else {
                            legalRanges.add(new ParameterDescriptor.Range(Boolean.valueOf(parts[0]), parts[1]));
                        }
                    } else {
                        legalRanges.add(new ParameterDescriptor.Range(Boolean.valueOf(parts[0]), Boolean
                                .valueOf(parts[0])));
                    }
                } else {
                    throw new RuntimeException("\"" + range + "\"" + " is not a valid range");
                }
            } else {
                // Any type other than Long, HexNumber, String or Boolean rejects every non-empty
                // range string.
                throw new RuntimeException("\"" + range + "\"" + " is not a valid range");
            }
        }

        return legalRanges;
    }

    /**
     * Tests whether or not a {@link SettingsDocument.Settings.Setting} is a {@link ParameterDescriptor}
     *
     * @param element the element containing the {@link SettingsDocument.Settings.Setting} and
     * {@link ParameterDescriptor}
     * @param settingName the name of the {@link SettingsDocument.Settings.Setting} to test
     * @return true if the {@link SettingsDocument.Settings.Setting} is a ParameterDescriptor, false otherwise
     */
    public static boolean isParameter(IElement element, final String settingName) {
        final Collection<IParameterDescriptor> params = element.getParameterDescriptors();
        final IParameterDescriptor paramDesc = ParameterDescriptorUtils.getParameterDescriptor(settingName, params);
        return (paramDesc != null);
    }

    /**
     * Create a {@link Map} of {@link List} of {@link IParameterDescriptor} objects from a {@link Set} of {@link
     * SettingsDocument.Settings.Setting}
     *
     * @param settings the set of {@link SettingsDocument.Settings.Setting}
     * @param element the element containing the {@link SettingsDocument.Settings.Setting} and
     * {@link ParameterDescriptor}
     * @return the map of lists
     */
    public static Map<String, List<IParameterDescriptor>> getParameterDescriptorGroups(final Set<SettingsDocument
            .Settings.Setting> settings, IElement element) {
        // A null set gives an empty map without the Common and Advanced keys. Otherwise both keys
        // are always present, even when their lists are empty.
        if (settings == null) {
            return Collections.emptyMap();
        }

        final Map<String, List<IParameterDescriptor>> paramGroupMap = new HashMap<>();
        final List<IParameterDescriptor> commonParameterDescriptors = new LinkedList<>();
        paramGroupMap.put("Common", commonParameterDescriptors);
        final List<IParameterDescriptor> advancedParameterDescriptors = new LinkedList<>();
        paramGroupMap.put("Advanced", advancedParameterDescriptors);
        for (SettingsDocument.Settings.Setting setting : settings) {
            // Settings with no descriptor on the element are dropped. List order follows the
            // iteration order of the set.
            final IParameterDescriptor pd = getParameterDescriptor(setting.getSettingName(), element);
            if (pd != null) {
                final String group = setting.getGroup();
                // The group is matched ignoring case. A null or any other group name falls into
                // Advanced.
                if ((group != null) && group.equalsIgnoreCase("Common")) {
                    commonParameterDescriptors.add(pd);
                } else {
                    advancedParameterDescriptors.add(pd);
                }
            }
        }

        return paramGroupMap;
    }

    /**
     * Updates a {@link ParameterDescriptor} from a {@link SettingsDocument.Settings.Setting}
     * 
     * @param setting the {@link SettingsDocument.Settings.Setting}
     * @param element the element containing the {@link SettingsDocument.Settings.Setting} and
     * {@link ParameterDescriptor}
     */
    public static void updateParameterDescriptor(SettingsDocument.Settings.Setting setting, final IElement element) {
        final IParameterDescriptor pd = getParameterDescriptor(setting.getSettingName(), element);
        if (pd != null) {
            // The element's descriptor must be a ParameterDescriptor for this cast. A missing
            // descriptor leaves the element unchanged.
            updateParameterDescriptor((ParameterDescriptor) pd, setting);
        }
    }
}
