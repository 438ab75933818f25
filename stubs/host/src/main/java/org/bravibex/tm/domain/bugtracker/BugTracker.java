// Stand-in of the host: a bug tracker server.
package org.bravibex.tm.domain.bugtracker;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;
import org.bravibex.tm.domain.servers.AuthenticationProtocol;

@Entity
@Getter
@Setter
public class BugTracker {
    @Id
    private Long id;
    private String name;
    private String url;
    private String kind;
    @Enumerated(EnumType.STRING)
    private AuthenticationProtocol authenticationProtocol;
}
