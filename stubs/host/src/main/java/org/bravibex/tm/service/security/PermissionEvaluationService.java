// Stand-in of the host: refuses the current user unless an admin.
package org.bravibex.tm.service.security;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class PermissionEvaluationService {

    public void checkAtLeastOneProjectManagementPermissionOrAdmin() {
        Authentication user = SecurityContextHolder.getContext().getAuthentication();
        if (user == null || user.getAuthorities().stream().noneMatch(authority -> "ROLE_ADMIN".equals(authority.getAuthority()))) {
            throw new AccessDeniedException("Access is denied");
        }
    }
}
