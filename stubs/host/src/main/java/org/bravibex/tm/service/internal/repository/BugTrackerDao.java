// Stand-in of the host: the bug trackers.
package org.bravibex.tm.service.internal.repository;

import java.util.List;

import org.bravibex.tm.domain.bugtracker.BugTracker;
import org.springframework.data.jpa.repository.JpaRepository;

public interface BugTrackerDao extends JpaRepository<BugTracker, Long> {

    List<BugTracker> findByKind(String kind);
}
