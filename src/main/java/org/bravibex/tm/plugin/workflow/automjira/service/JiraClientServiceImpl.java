package org.bravibex.tm.plugin.workflow.automjira.service;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.springframework.stereotype.Service;
import org.bravibex.tm.bugtracker.advanceddomain.FieldValue;
import org.bravibex.tm.plugin.workflow.automjira.domain.CustomFieldInfo;
import org.bravibex.tm.plugin.workflow.automjira.exception.AutomJiraException;
import org.bravibex.tm.plugin.workflow.automjira.helpers.ConvertValue;

import workflowautomjira.com.atlassian.jira.rest.client.api.domain.CimFieldInfo;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.CimIssueType;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.FieldSchema;
import workflowautomjira.org.codehaus.jettison.json.JSONException;

import static java.util.Map.entry;

/**
 * Squash TM has a set of predefined fields that are default, namely:
 *  "summary",
 *  "description",
 *  "issuelinks",
 *  "issuetype",
 *  "project",
 *  "reporter".
 * <br>
 * The challenge is to identify all the mandatory custom fields, that is, all the required fields other than
 * these default ones.
 */
@Service
public class JiraClientServiceImpl  implements JiraClientService {

    private static final String SUMMARY = "summary";
    private static final String DESCRIPTION = "description";
    private static final String ISSUE_TYPE = "issuetype";
    private static final String PROJECT = "project";
    private static final String REPORTER = "reporter";
    private static final String ISSUE_LINKS = "issuelinks";

    /**
     * Maps a Jira schema type, the last segment of a custom type, or labels/parent to the input
     * kind used by the form. Unlisted types map to null.
     */
    private static final Map<String, String> JIRA_TYPE_TO_INPUT_TYPE = Map.ofEntries(
        entry("radiobuttons", "option"),
        entry("issuelink", "select"),
        entry("priority", "select"),
        entry("select", "select"),
        entry("url", "url"),
        entry("gh-epic-label", "text"),
        entry("user", "text"),
        entry("string", "text"),
        entry("parent","text"),
        entry("textfield", "text"),
        entry("float", "number"),
        entry("datetime", "datetime"),
        entry("date", "date"),
        entry("datepicker", "date"),
        entry("multicheckboxes", "checkbox"),
        entry("textarea", "textarea"),
        entry("labels", "labels"),
        entry("array", "multiselect"),
        entry("multiselect", "multiselect"),
        entry("cascadingselect", "cascadingselect"),
        entry("version", "version"),
        entry("project", "project"),
        entry("multiversion", "multiversion")
    );

    /**
     * Converts raw allowed values into FieldValue objects according to the item type.
     */
    @Inject
    private ConvertValue convertValue;

    /**
     * This method return all requested fields in the createMetadata.
     * @param listCimIssueType list of type cimIssueType
     * @return Map of cimFieldInfo with field id as key
     */
    @Override
    public  Map<String, CimFieldInfo> getIssueTypeWithAllFields( Iterable<CimIssueType> listCimIssueType) {
        final List<Map<String, CimFieldInfo>> listMap = StreamSupport.stream(listCimIssueType.spliterator(), false)
            .map(CimIssueType::getFields)
            .collect(Collectors.toList());

        // Fields of all issue types are merged by field id. An id present in more than one issue
        // type keeps the field of the first issue type that has it.
        return listMap.stream()
            .flatMap(map ->
                map.entrySet().stream()
            )
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (first, other) -> first));
    }

    /**
     * This method filter all request type fields and keep fields isRequired equals true.
     * @param issueTypeWithAllFields this input is returned by method getIssueTypeWithAllFields
     * @return Map of cimFieldInfo with field id as key
     */
    @Override
    public  Map<String, CimFieldInfo> getIssueTypeWithMandatoryCufs(Map<String, CimFieldInfo> issueTypeWithAllFields) {

        return  issueTypeWithAllFields.entrySet().stream()
            .filter(x -> filtreField(x.getKey())
                && x.getValue().isRequired()).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

   /**
     * This method takes CimFieldInfo and converts it into CustomFieldInfo.
     * @param mapIssueTypeWithMandatoryCuf list of isRequired cuf  for a given request type
     * @return list of  custom field
     */
    @Override
    public List<CustomFieldInfo> getListCufInfo( List<CimFieldInfo> mapIssueTypeWithMandatoryCuf){
        List<CustomFieldInfo> listInfoCuf = new ArrayList<>();

        // The checked JSONException cannot leave the lambda, so it is wrapped. The first value
        // that fails to convert aborts the whole list.
        mapIssueTypeWithMandatoryCuf.forEach(cimFieldInfo -> {
            CustomFieldInfo cufInfo;
            try {
                cufInfo = createNewCustomFieldInfo(cimFieldInfo);
            } catch (JSONException e) {
                String message = "[AUTOM-JIRA-SYNC] - Error Allowed values";
                throw new AutomJiraException(message, e);

            }
            listInfoCuf.add(cufInfo);
        });
        return listInfoCuf;
    }

    @Override
    public List<Object> getNewListAllowedValues(String itemType, Iterable<Object> allowedValues) throws JSONException {
        List<Object> newList = new ArrayList<>();
        // The output keeps the input order, with one converted value per allowed value.
        for (Object aValue : allowedValues){
            Object newValue = convertValue.createFieldValue(itemType, aValue);
            newList.add(newValue);
        }
        return  newList;
    }

    /**
     * This method creates a new CustomFieldInfo object based on the provided cimFieldInfo.
     * @param cimFieldInfo The cimFieldInfo object containing information about the custom field.
     * @return A new CustomFieldInfo object with the extracted information.
     *
     */
    @Override
    public CustomFieldInfo createNewCustomFieldInfo(CimFieldInfo cimFieldInfo) throws JSONException {
        List<FieldValue> listAllowedValues = new ArrayList<>();
        FieldSchema itemSchema = cimFieldInfo.getSchema();

        // The default value always starts as an empty string.
        CustomFieldInfo newCufInfo = new CustomFieldInfo(getFieldId(cimFieldInfo.getSchema()), cimFieldInfo.getName(), getInputType(itemSchema), "");

        if(cimFieldInfo.getAllowedValues()!=null){
            // For array fields the element type (items) drives the conversion; otherwise the
            // field's own type does. For example, an array of options is converted as "option".
            String itemType = itemSchema.getItems()!=null? itemSchema.getItems() :itemSchema.getType();
            for (Object aValue : cimFieldInfo.getAllowedValues()){
                FieldValue newValue = convertValue.createFieldValue(itemType, aValue) ;
                listAllowedValues.add(newValue);
            }
            newCufInfo.setAllowedValues(listAllowedValues);
            return newCufInfo;
        }
        // Without allowed values, the field keeps whatever allowed values the constructor set.
        return newCufInfo;
    }

    /**
     * This method takes a list of CimFieldInfo and returns only the required fields that are in the filter.
     *
     * @param cimFieldInfos list of CimFieldInfo
     * @return List of required CimFieldInfo
     */
    @Override
    public List<CimFieldInfo> getRequiredCimFieldInfos(List<CimFieldInfo> cimFieldInfos) {
        return cimFieldInfos.stream()
                .filter(CimFieldInfo::isRequired)
                .filter(it -> filtreField(it.getSchema().getSystem()))
                .collect(Collectors.toList());
    }

    // **************** Private function **********************************************************************************

    private String getFieldId(FieldSchema schema) {
        // System fields use their system name. Custom fields get a generated id, for example
        // customId 10020 gives "customfield_10020".
        return schema.getSystem() != null ? schema.getSystem():"customfield_" + schema.getCustomId();
    }

    private boolean filtreField(String field) {
        // equalsIgnoreCase returns false for null, so a null field name is accepted by this
        // filter.
        return !SUMMARY.equalsIgnoreCase(field) &&
            !DESCRIPTION.equalsIgnoreCase(field) &&
            !ISSUE_LINKS.equalsIgnoreCase(field) &&
            !ISSUE_TYPE.equalsIgnoreCase(field) &&
            !PROJECT.equalsIgnoreCase(field) &&
            !REPORTER.equalsIgnoreCase(field);
    }

    private String getInputType(FieldSchema itemSchema) {
        String typeJira = resolveJiraType(itemSchema);
        // Maps created with Map.ofEntries throw NullPointerException on a null lookup key, so a
        // null type is checked first.
        return typeJira != null ? JIRA_TYPE_TO_INPUT_TYPE.get(typeJira) : null;
    }

    private String resolveJiraType(FieldSchema itemSchema) {
        // labels and parent are matched by system name before the custom type, so they resolve to
        // their own entries.
        if ("labels".equalsIgnoreCase(itemSchema.getSystem())) {
            return "labels";
        }
        if ("parent".equalsIgnoreCase(itemSchema.getSystem())) {
            return "parent";
        }

        String custom = itemSchema.getCustom();
        if (custom != null) {
            // The custom value must contain a colon. The segment after the first colon is used as
            // the type; for example "prefix:select" gives "select".
            return custom.split(":")[1];
        }
        return itemSchema.getType();
    }
}
