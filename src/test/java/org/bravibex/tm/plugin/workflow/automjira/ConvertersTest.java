/*
 * Tests the conversion of Jira metadata into the plug-in's field model. ConvertValue is checked
 * turning allowed values of each typename into FieldValue objects, including nested JSON and
 * option-with-child hierarchies. JiraClientService is checked for deriving each field's id and
 * input type and for choosing which required fields to keep. The field helper builds CimFieldInfo
 * instances whose schema always carries custom id 10050.
 */
package org.bravibex.tm.plugin.workflow.automjira;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.util.List;
import java.util.Map;

import org.bravibex.tm.bugtracker.advanceddomain.FieldValue;
import org.bravibex.tm.plugin.workflow.automjira.domain.CustomFieldInfo;
import org.bravibex.tm.plugin.workflow.automjira.helpers.ConvertValue;
import org.bravibex.tm.plugin.workflow.automjira.service.JiraClientService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;

import workflowautomjira.com.atlassian.jira.rest.client.api.domain.BasicComponent;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.BasicPriority;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.BasicProject;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.CimFieldInfo;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.FieldSchema;
import workflowautomjira.com.atlassian.jira.rest.client.api.domain.Version;
import workflowautomjira.org.codehaus.jettison.json.JSONObject;

class ConvertersTest extends JiraTestSupport {

    @Autowired
    private ConvertValue convertValue;

    @Autowired
    private JiraClientService jiraClientService;

    /**
     * Builds a field with no id, the name "Name", the given required flag and schema type, system
     * name and custom key, and custom id 10050.
     */
    private static CimFieldInfo field(boolean required, String type, String system, String custom) {
        return new CimFieldInfo(null, required, "Name", new FieldSchema(type, null, system, custom, 10050L), null);
    }

    @Test
    void allowedValuesBecomeFieldValuesByTheirTypename() throws Exception {
        // Components, priorities and versions map their numeric id to text and their name to
        // scalar. Projects use their key, OPS, as id instead of the numeric 10010.
        assertThat(convertValue.createFieldValue("component", new BasicComponent(null, 7L, "Core")))
                .extracting("id", "scalar").containsExactly("7", "Core");
        assertThat(convertValue.createFieldValue("priority", new BasicPriority(null, 2L, "Medium")))
                .extracting("id", "scalar").containsExactly("2", "Medium");
        assertThat(convertValue.createFieldValue("project", new BasicProject(null, "OPS", 10010L, "Operations")))
                .extracting("id", "scalar").containsExactly("OPS", "Operations");
        for (String type : List.of("version", "multiversion")) {
            assertThat(convertValue.createFieldValue(type, new Version(null, 10200L, "1.0"))).extracting("id", "scalar").containsExactly("10200", "1.0");
        }
        // A JSON option keeps its id and value and takes "option" as its typename.
        assertThat(convertValue.createFieldValue("option", new JSONObject("{\"id\": \"1\", \"value\": \"Test\"}")))
                .extracting("id", "typename", "scalar").containsExactly("1", "option", "Test");
        // A generic JSON object becomes one composite per key. The nested object b appears as a
        // composite with id jsonObject and a null scalar, and its own keys sit one level down, so
        // c's value 1 becomes the text "1".
        FieldValue json = convertValue.createFieldValue("JSONObject", new JSONObject("{\"a\": \"x\", \"b\": {\"c\": 1}}"));
        assertThat(json.getComposite()).extracting("id", "scalar").containsExactly(tuple("a", "x"), tuple("jsonObject", null));
        assertThat(json.getComposite()[1].getComposite()).extracting("id", "scalar").containsExactly(tuple("c", "1"));
        // A user object with no id keeps the typename but has a null id, and a null typename
        // carries through as null.
        assertThat(convertValue.createFieldValue("user", new JSONObject())).extracting("id", "typename").containsExactly(null, "user");
        assertThat(convertValue.createFieldValue(null, new JSONObject()).getTypename()).isNull();
    }

    @Test
    void optionWithChildrenListsTheChildThenTheChildrenOrTheNonePlaceholder() throws Exception {
        // Clears any locale left on this thread, so the None placeholder text is looked up with
        // the fallback locale.
        LocaleContextHolder.resetLocaleContext();
        // The children array mixes an object with the bare number 4; only the object appears among
        // the composites.
        FieldValue both = convertValue.createFieldValue("option-with-child", new JSONObject("""
                {"id": "1", "value": "Europe", "child": {"id": "2", "value": "Paris"}, "children": [{"id": "3", "value": "Berlin"}, 4]}"""));
        assertThat(both).extracting("id", "typename", "scalar").containsExactly("1", "option-with-child", "Europe");
        // The composites list the child, Paris, first and then the children, Berlin.
        assertThat(both.getComposite()).extracting("scalar").containsExactly("Paris", "Berlin");
        // With no child and an empty children array, the only composite is the placeholder, with
        // id "0" and scalar "none".
        assertThat(convertValue.createFieldValue("option-with-child", new JSONObject("{\"id\": \"5\", \"children\": []}")).getComposite())
                .singleElement().extracting("id", "scalar").containsExactly("0", "none");
        // In the comma-separated path, the none entry and the blank entry add no level. The result
        // is a value of Europe with a child whose value is Paris.
        assertThat(convertValue.convertValueToAttributeHierarchy("none, Europe, , Paris").getValuesMap())
                .containsEntry("value", "Europe").extractingByKey("child").extracting("valuesMap").isEqualTo(Map.of("value", "Paris"));
    }

    @Test
    void fieldsGetTheirInputTypeAndId() throws Exception {
        // labels keeps its system name as both id and type. The issuelink parent becomes a text
        // input. A custom radio-button option takes the id customfield_10050 and the type option.
        // A created datetime stays datetime, and an epic link of type any gets no input type.
        assertThat(List.of(field(true, "array", "labels", null), field(true, "issuelink", "parent", null),
                field(true, "option", null, "plugin:radiobuttons"), field(true, "datetime", "created", null),
                field(true, "any", null, "plugin:gh-epic-link")))
                .map(jiraClientService::createNewCustomFieldInfo)
                .extracting(CustomFieldInfo::getIdCuf, CustomFieldInfo::getTypeCuf)
                .containsExactly(tuple("labels", "labels"), tuple("parent", "text"),
                        tuple("customfield_10050", "option"), tuple("created", "datetime"),
                        tuple("customfield_10050", null));
    }

    @Test
    void onlyRequiredFieldsOtherThanTheDefaultOnesAreKept() {
        CimFieldInfo custom = field(true, "string", null, "plugin:textfield");
        CimFieldInfo priority = field(true, "priority", "priority", null);
        // The required summary and Reporter fields and the non-required textarea are dropped. The
        // required custom field and priority are kept, in input order.
        assertThat(jiraClientService.getRequiredCimFieldInfos(List.of(field(true, "string", "summary", null), custom,
                field(false, "string", null, "plugin:textarea"), field(true, "user", "Reporter", null), priority)))
                .containsExactly(custom, priority);
    }
}
