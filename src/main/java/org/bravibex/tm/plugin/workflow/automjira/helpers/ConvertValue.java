/*
 * Converts values in both directions between plugin field values and the remote tracker's client
 * objects. createFieldValue turns a client-side object into a FieldValue by dispatching on a
 * typename string to one private converter per kind, and it recurses for nested JSON objects. The
 * public convert methods go the other way, turning a text value into maps and
 * ComplexIssueInputFieldValue objects keyed by "key", "id", "name" or a value/child chain, and
 * they reformat dd/MM/yyyy dates into ISO text. The only shared state is the injected i18n helper.
 * It is used with the current thread's locale to look up the "none" label that both the empty
 * option and the hierarchy filter rely on.
 */
package org.bravibex.tm.plugin.workflow.automjira.helpers;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.stereotype.Service;
import org.bravibex.tm.bugtracker.advanceddomain.FieldValue;
import org.bravibex.tm.core.foundation.logger.Logger;
import org.bravibex.tm.core.foundation.logger.LoggerFactory;
import org.bravibex.tm.web.i18n.InternationalizationHelper;

import workflowautomjira.com.atlassian.jira.rest.client.api.domain.BasicComponent;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.BasicPriority;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.BasicProject;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.Version;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.input.ComplexIssueInputFieldValue;
import workflowautomjira.org.codehaus.jettison.json.JSONArray;
import workflowautomjira.org.codehaus.jettison.json.JSONException;
import workflowautomjira.org.codehaus.jettison.json.JSONObject;

@Service
public class ConvertValue {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConvertValue.class);

    private static final String CHILDREN = "children";
    @Inject
    private InternationalizationHelper i18nhelper;

    /**
     * newValue carries just the typename and is returned only for a null or unhandled typename.
     * Each handled case returns the object built by its own converter, so the typename set here
     * does not reach those results. An aValue whose class does not match its case throws
     * ClassCastException in the converter.
     */
    public FieldValue createFieldValue(String itemType, Object aValue) throws JSONException{
        FieldValue newValue = new FieldValue();
        newValue.setTypename(itemType);
        if (itemType != null) {
            // dispatch on the typename; unknown typenames fall through to a warning
            switch (itemType) {
                case "component":
                    return this.castAsComponent(aValue);
                case "priority":
                    return this.castAsBasicPriority(aValue);
                case "option":
                    return this.createOptionValue(aValue);
                case "project":
                    return this.castAsBasicProject(aValue);
                // The single and multiple version typenames both convert one Version object at a
                // time.
                case "version", "multiversion":
                    return this.castAsBasicVersion(aValue);
                case "option-with-child":
                    return this.createOptionWithChild(aValue);
                case "JSONObject":
                    return this.castAsJSONObject(aValue);
                default:
                    warnItemTypenameIsNotHandled(itemType);
            }
        }

        return newValue;
    }

    private static void warnItemTypenameIsNotHandled(String itemType) {
        // The level check avoids building the message string when warnings are off.
        if (LOGGER.isWarnEnabled()) {
            LOGGER.warn("Field value typename '%s' is not handled.".formatted(itemType));
        }

    }

    // ISO date-time output with the colon of the time zone offset removed
    public String convertDatetimeToISOFormat(String value) {
        // The input is parsed in Joda's default time zone; text that does not match the pattern
        // makes parseDateTime throw IllegalArgumentException.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss");
        DateTime dt = formatter.parseDateTime(value);
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        String date = fmt.print(dt);
        // The last colon of the printed text is the one inside the offset printed by ZZ, so
        // splitting around it turns an offset such as +01:00 into +0100 while the colons of the
        // time stay.
        String first = date.substring(0, date.lastIndexOf(":"));
        String second = date.substring(date.lastIndexOf(":") + 1);
        return first + second;
    }

    // ISO date-time output with the colon of the time zone offset removed
    public String convertDateToISOFormat(String value) {
        // Only a day is parsed, so the time fields normally print as 00:00:00.000 in the default
        // zone, followed by the offset.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd/MM/yyyy");
        DateTime dt = formatter.parseDateTime(value);
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        String date = fmt.print(dt);
        String first = date.substring(0, date.lastIndexOf(":"));
        String second = date.substring(date.lastIndexOf(":") + 1);
        return first + second;
    }

    public List<String> extractStringListFromFieldValue(String value) {
        // Splits on single spaces: "a b" gives [a, b], but "a  b" gives [a, "", b] with an empty
        // middle entry, and String.split drops trailing empty entries.
        String[] values = value.split(" ");
        List<String> stringList = new ArrayList<>();

        for (String v : values) {
            stringList.add(v);
        }

        return stringList;
    }

    public Map<String, Object> convertValueToKeyAttribute(String value) {
        Map<String, Object> map = new HashMap<>();
        map.put("key", value);
        return map;
    }

    public Map<String, Object> convertValueToIdAttribute(String value) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", value);
        return map;
    }

    public List<ComplexIssueInputFieldValue> convertValueToIdList(String value) {
        List<ComplexIssueInputFieldValue> valueList = new ArrayList<>();
        // Entries are not trimmed, so "10, 11" yields the ids "10" and " 11".
        String[] values = value.split(",");

        for (String v : values) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", v);
            valueList.add(new ComplexIssueInputFieldValue(map));
        }

        return valueList;
    }

    // nests each following value as the "child" of the previous one
    private ComplexIssueInputFieldValue buildHierarchy(List<String> valueList, int currentIndex) {
        Map<String, Object> element = new HashMap<>();
        // The list must hold at least one entry, because for an empty list size() - 1 is -1, the
        // else branch runs and get(0) throws. Example: [A, B] becomes {value: A, child: {value:
        // B}}, and the last entry has no child key.
        if (currentIndex == valueList.size() - 1) {
            element.put("value", valueList.get(currentIndex));
        } else {
            element.put("value", valueList.get(currentIndex));
            element.put("child", this.buildHierarchy(valueList, currentIndex + 1));
        }

        return new ComplexIssueInputFieldValue(element);
    }

    public ComplexIssueInputFieldValue convertValueToAttributeHierarchy(String value) {
        // The localized none label is looked up so that this placeholder entry is dropped along
        // with blank ones.
        String nonValue = this.i18nhelper.internationalize("label.none", this.getLocale());
        String[] values = value.split(",");
        List<String> valueList = new ArrayList<>();

        // Example: "A, , B" trims to A, an empty entry and B, keeps A and B, and yields A with
        // child B; at least one entry must survive for buildHierarchy.
        for (String v : values) {
            String valueName = v.trim();
            if (!valueName.equals("") && !valueName.equals(nonValue)) {
                valueList.add(valueName);
            }
        }

        return this.buildHierarchy(valueList, 0);
    }

    public Map<String, Object> convertValueToNameAttribute(String value) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", value);
        return map;
    }

    public List<ComplexIssueInputFieldValue> convertValueToNameList(String value) {
        List<ComplexIssueInputFieldValue> valueList = new ArrayList<>();
        // As with the ids, the names are not trimmed, so spaces after the commas stay in them.
        String[] values = value.split(",");

        for (String v : values) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", v);
            valueList.add(new ComplexIssueInputFieldValue(map));
        }

        return valueList;
    }

    private FieldValue castAsJSONObject(Object aValue) throws JSONException {
        FieldValue value = new FieldValue();
        JSONObject jsonObject = (JSONObject)aValue;
        // Each value becomes one composite entry, in the order the JSONObject yields its keys: a
        // nested object is converted recursively, any other value is kept as text under its key.
        Iterator<String> keys = jsonObject.keys();
        ArrayList<FieldValue> composite = new ArrayList<>();

        while(keys.hasNext()) {
            String key = keys.next();
            Object nested = jsonObject.opt(key);
            // The recursion goes back through createFieldValue, so each nested object gets its own
            // id "jsonObject" and composite, while its key is not recorded on it.
            composite.add(nested instanceof JSONObject ? this.createFieldValue("JSONObject", nested) : new FieldValue(key, String.valueOf(nested)));
        }

        value.setId("jsonObject");
        value.setComposite(composite.toArray(new FieldValue[composite.size()]));
        return value;
    }

    private FieldValue createOptionValue(Object optValue) {
        JSONObject json = (JSONObject)optValue;
        // optString gives an empty string instead of throwing when a key is missing, so a partial
        // option still converts.
        String id = json.optString("id");
        String strVal = json.optString("value");
        FieldValue value = new FieldValue();
        value.setId(id);
        value.setTypename("option");
        value.setScalar(strVal);
        return value;
    }

    private FieldValue createOptionValueEmpty() {
        // Placeholder option standing for no selection: id 0 with the localized none label as its
        // text.
        String id = "0";
        String strVal = this.i18nhelper.internationalize("label.none", this.getLocale());
        FieldValue value = new FieldValue();
        value.setId(id);
        value.setTypename("option");
        value.setScalar(strVal);
        return value;
    }

    private FieldValue createOptionWithChild(Object optValue) throws JSONException {
        JSONObject json = (JSONObject)optValue;
        JSONArray listChild = new JSONArray();
        // isNull is true both when "children" is absent and when it is JSON null; a present value
        // that is not an array makes getJSONArray throw JSONException.
        if (!json.isNull("children")) {
            listChild = json.getJSONArray("children");
        }

        String id = json.optString("id");
        String strVal = json.optString("value");
        List<FieldValue> values = new ArrayList<>();
        JSONObject childOpt = json.optJSONObject("child");
        FieldValue childVal;
        // The composite holds the single "child" first, or a none placeholder when there are no
        // children, then every object entry of "children". Example: {id: 10, value: A} with
        // neither key gets [none]; with child {id: 11, value: B} it gets [B]; with children [c1,
        // c2] and no child it gets [c1, c2].
        if (childOpt != null) {
            childVal = this.createOptionValue(childOpt);
            values.add(childVal);
        } else if (listChild.length() == 0) {
            childVal = this.createOptionValueEmpty();
            values.add(childVal);
        }

        JSONArray childrenOpts = json.optJSONArray("children");
        if (childrenOpts != null) {
            for(int i = 0; i < childrenOpts.length(); ++i) {
                JSONObject chopt = childrenOpts.optJSONObject(i);
                // Entries of "children" that are not objects are skipped.
                if (chopt != null) {
                    FieldValue chval = this.createOptionValue(chopt);
                    values.add(chval);
                }
            }
        }

        FieldValue fieldvalue = new FieldValue();
        fieldvalue.setId(id);
        fieldvalue.setTypename("option-with-child");
        fieldvalue.setScalar(strVal);
        fieldvalue.setComposite(values.toArray(new FieldValue[values.size()]));
        return fieldvalue;
    }

    private FieldValue castAsBasicProject(Object project) {
        BasicProject basicProject = (BasicProject)project;
        // The project key, not a numeric id, becomes the FieldValue id.
        String id = basicProject.getKey();
        String name = basicProject.getName();
        return new FieldValue(id, name);
    }

    private FieldValue castAsBasicVersion(Object version) {
        Version basicVersion = (Version)version;
        String id = basicVersion.getId().toString();
        String name = basicVersion.getName();
        return new FieldValue(id, name);
    }

    /**
     * Package-private, like castAsBasicPriority, so code in the same package can call it directly
     * without going through createFieldValue.
     */
    FieldValue castAsComponent(Object comp) {
        BasicComponent component = (BasicComponent)comp;
        String id = component.getId().toString();
        String name = component.getName();
        return new FieldValue(id, name);
    }

    FieldValue castAsBasicPriority(Object priority) {
        BasicPriority basicPriority = (BasicPriority)priority;
        String id = basicPriority.getId().toString();
        String name = basicPriority.getName();
        return new FieldValue(id, name);
    }

    private Locale getLocale() {
        // Uses the locale bound to the current thread, normally the one from the request being
        // handled, or the default one when none is bound.
        return LocaleWithFallback.getLocaleWithFallback();
    }
}
