// Stand-in of the host: a project.
package org.bravibex.tm.domain.project;

import jakarta.persistence.Entity;

@Entity
public class Project extends GenericProject {
}
