// Stand-in of the host: what every project has.
package org.bravibex.tm.domain.project;

import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;

@MappedSuperclass
@Getter
@Setter
public abstract class GenericProject {
    @Id
    private Long id;
    private String name;
}
