// Stand-in of the host: finds a bug tracker.
package org.bravibex.tm.service.bugtracker;

import org.bravibex.tm.domain.bugtracker.BugTracker;
import org.bravibex.tm.service.internal.repository.BugTrackerDao;
import org.springframework.stereotype.Service;

@Service
public class BugTrackerFinderService {

    private final BugTrackerDao bugTrackerDao;

    public BugTrackerFinderService(BugTrackerDao bugTrackerDao) {
        this.bugTrackerDao = bugTrackerDao;
    }

    public BugTracker findById(long id) {
        return bugTrackerDao.findById(id).orElseThrow();
    }
}
