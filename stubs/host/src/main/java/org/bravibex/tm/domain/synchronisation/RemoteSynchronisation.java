// Stand-in of the host: a synchronisation of a project with a remote server.
package org.bravibex.tm.domain.synchronisation;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;
import org.bravibex.tm.domain.bugtracker.BugTracker;
import org.bravibex.tm.domain.project.Project;

@Entity
@Getter
@Setter
public class RemoteSynchronisation {
    @Id
    @GeneratedValue
    private Long id;
    private String name;
    private String kind;
    @ManyToOne
    private Project project;
    @ManyToOne
    private BugTracker server;
    private String selectType;
    private String selectValue;
    private boolean synchronisationEnable;
}
