// Stand-in of the host: the remote synchronisations.
package org.bravibex.tm.service.internal.repository;

import java.util.List;

import org.bravibex.tm.domain.synchronisation.RemoteSynchronisation;
import org.springframework.data.jpa.repository.JpaRepository;

public interface RemoteSynchronisationDao extends JpaRepository<RemoteSynchronisation, Long> {

    List<RemoteSynchronisation> findByProjectIdAndKind(Long projectId, String kind);
}
