// Stand-in of the host: a value of a bug tracker field, scalar or composite.
package org.bravibex.tm.bugtracker.advanceddomain;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class FieldValue {
    private String id;
    private String typename;
    private String scalar;
    private FieldValue[] composite;

    public FieldValue(String id, String name) {
        this.id = id;
        this.scalar = name;
    }
}
