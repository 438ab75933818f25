// Stand-in of the host: a test case.
package org.bravibex.tm.domain.testcase;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TestCase {
    private String name;
    private String description;
}
