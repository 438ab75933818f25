// Stand-in of the host: the projects.
package org.bravibex.tm.service.internal.repository;

import org.bravibex.tm.domain.project.Project;
import org.springframework.data.jpa.repository.JpaRepository;

public interface ProjectDao extends JpaRepository<Project, Long> {
}
