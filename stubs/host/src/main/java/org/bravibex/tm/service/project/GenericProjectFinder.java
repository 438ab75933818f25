// Stand-in of the host: finds a project.
package org.bravibex.tm.service.project;

import org.bravibex.tm.domain.project.GenericProject;
import org.bravibex.tm.service.internal.repository.ProjectDao;
import org.springframework.stereotype.Service;

@Service
public class GenericProjectFinder {

    private final ProjectDao projectDao;

    public GenericProjectFinder(ProjectDao projectDao) {
        this.projectDao = projectDao;
    }

    public GenericProject findById(long projectId) {
        return projectDao.findById(projectId).orElseThrow();
    }
}
