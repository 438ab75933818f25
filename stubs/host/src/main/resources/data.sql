-- Stand-in of the host: trackers on the Jira stand-in, their app-level credentials, and projects.
insert into BUG_TRACKER (ID, NAME, URL, KIND, AUTHENTICATION_PROTOCOL) values
    (1, 'Jira server', 'http://localhost:8090', 'jira.rest', 'BASIC_AUTH'),
    (2, 'Jira cloud', 'http://localhost:8090', 'jira.cloud', 'BASIC_AUTH'),
    (3, 'Jira server OAuth 2', 'http://localhost:8090', 'jira.rest', 'OAUTH_2'),
    (4, 'Jira cloud OAuth 2', 'https://workflow.example.net', 'jira.cloud', 'OAUTH_2'),
    (5, 'Jira without credentials', 'http://localhost:8090', 'jira.rest', 'BASIC_AUTH');
insert into APP_LEVEL_CREDENTIALS (SERVER_ID, PROTOCOL, USERNAME, PASSWORD, TOKEN_TYPE, ACCESS_TOKEN) values
    (1, 'BASIC_AUTH', 'jira-user', 'jira-password', null, null),
    (2, 'BASIC_AUTH', 'jira-user', 'jira-password', null, null),
    (3, 'OAUTH_2', null, null, 'bearer', 'jira-token'),
    (4, 'OAUTH_2', null, null, 'bearer', 'jira-token');
insert into PROJECT (ID, NAME) values (1, 'Test project'), (2, 'Second project');
