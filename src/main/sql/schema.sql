-- dam2 / ASSAM database: load into the database "assam" that assam.ini names.
-- Jena's RDB store (database "jena") makes its own tables.

-- JenaPersistenceManager: ontologies kept as text
CREATE TABLE IF NOT EXISTS ontologies (
  urn  VARCHAR(255) NOT NULL PRIMARY KEY,
  body LONGTEXT
);

-- OWLWriter: the annotated WSDL tree of each web service
-- type: 1 service, 6 output message, 7 input message, 11 complex type (others: port types, operations, parts)
CREATE TABLE IF NOT EXISTS an_docparts (
  did       INT NOT NULL PRIMARY KEY,
  parent    INT,
  type      INT,
  title     VARCHAR(255),
  titlens   VARCHAR(255),
  text      TEXT,
  ref       VARCHAR(255),
  xmltype   VARCHAR(255),
  xmltypens VARCHAR(255),
  type_did  INT
);

-- ontology class annotated to a docpart (aid 0: the current annotation)
CREATE TABLE IF NOT EXISTS onto_annotation (
  aid INT NOT NULL,
  did INT NOT NULL,
  uri VARCHAR(255),
  PRIMARY KEY (aid, did)
);

-- the WSDL text of each service, by its URL (an_docparts.ref)
CREATE TABLE IF NOT EXISTS wsdl (
  url  VARCHAR(255) NOT NULL PRIMARY KEY,
  wsdl LONGTEXT
);
