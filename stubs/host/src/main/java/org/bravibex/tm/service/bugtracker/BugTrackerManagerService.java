// Stand-in of the host: lists the bug trackers of a kind.
package org.bravibex.tm.service.bugtracker;

import java.util.ArrayList;
import java.util.List;

import org.bravibex.tm.domain.bugtracker.BugTracker;
import org.bravibex.tm.service.internal.repository.BugTrackerDao;
import org.springframework.stereotype.Service;

@Service
public class BugTrackerManagerService {

    private final BugTrackerDao bugTrackerDao;

    public BugTrackerManagerService(BugTrackerDao bugTrackerDao) {
        this.bugTrackerDao = bugTrackerDao;
    }

    public List<BugTracker> findByKind(String kind) {
        return new ArrayList<>(bugTrackerDao.findByKind(kind));
    }
}
