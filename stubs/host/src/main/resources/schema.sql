-- Stand-in of the host: the tables that are not entities.
create table PLUGIN_CONFIGURATION (PROJECT_ID bigint not null, WORKSPACE varchar(64) not null, PLUGIN_ID varchar(255) not null,
    CONF_KEY varchar(255) not null, CONF_VALUE clob, primary key (PROJECT_ID, WORKSPACE, PLUGIN_ID, CONF_KEY));
create table APP_LEVEL_CREDENTIALS (SERVER_ID bigint primary key, PROTOCOL varchar(32) not null, USERNAME varchar(255),
    PASSWORD varchar(255), TOKEN_TYPE varchar(32), ACCESS_TOKEN varchar(1024));
create table SERVER_OAUTH2_CONF (SERVER_ID bigint primary key, GRANT_TYPE varchar(64) not null);
