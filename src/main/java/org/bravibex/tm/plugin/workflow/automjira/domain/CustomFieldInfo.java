/*
 * Mutable bean that moves one Jira field between the page, the Jira metadata conversion and the
 * stored configuration. The no-argument constructor lets Jackson rebuild instances from the stored
 * JSON list.
 */
package org.bravibex.tm.plugin.workflow.automjira.domain;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.bravibex.tm.bugtracker.advanceddomain.FieldValue;

/**
 * A Jira field of an issue type as the configuration page shows it: its id, name, input type, the
 * value chosen for it and the values Jira allows.
 */
@Getter
@Setter
@NoArgsConstructor
public class CustomFieldInfo {
    private String idCuf;
    private String nameCuf;
    private String typeCuf;
    /**
     * Holds the chosen value as text, for example an option id such as "10300" for a select field.
     */
    private String valueCuf;
    private List<FieldValue> allowedValues;

    /**
     * Leaves allowedValues null; callers that need it set it afterwards through the setter.
     */
    public CustomFieldInfo(String idCuf, String nameCuf, String typeCuf, String valueCuf) {
        this.idCuf = idCuf;
        this.nameCuf = nameCuf;
        this.typeCuf = typeCuf;
        this.valueCuf = valueCuf;
    }
}
