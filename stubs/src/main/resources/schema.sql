-- Tables that given SQL names and no entity of entities.txt holds; only the columns that SQL uses.
-- Add new tables at the END of this file (it merges line by line).
CREATE TABLE IF NOT EXISTS t_meta_opbizruleset (fentitynumber VARCHAR(100), fopbizruleid VARCHAR(64), fopkey VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_bd_flexdata (fid BIGINT PRIMARY KEY, fentity VARCHAR(100), fflextypeid INT, fvaluekey VARCHAR);
-- bill types (issue 11): the workflow rows of a bill type
CREATE TABLE IF NOT EXISTS t_bas_billtypews (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fbegindate TIMESTAMP, fenddate TIMESTAMP, fisdefaultbf CHAR(1));
-- Design-time metadata (MetadataWriter / MetadataDao): one table a category, the metadata as JSON in fdata.
CREATE TABLE IF NOT EXISTS t_meta_formdesign (fid VARCHAR(64) PRIMARY KEY);
ALTER TABLE t_meta_formdesign ADD COLUMN IF NOT EXISTS fnumber VARCHAR(100);
ALTER TABLE t_meta_formdesign ADD COLUMN IF NOT EXISTS fbizappid VARCHAR(64);
ALTER TABLE t_meta_formdesign ADD COLUMN IF NOT EXISTS fmodeltype VARCHAR(100);
ALTER TABLE t_meta_formdesign ADD COLUMN IF NOT EXISTS fisv VARCHAR(100);
ALTER TABLE t_meta_formdesign ADD COLUMN IF NOT EXISTS fdata CLOB;
CREATE TABLE IF NOT EXISTS t_meta_entitydesign (fid VARCHAR(64) PRIMARY KEY);
ALTER TABLE t_meta_entitydesign ADD COLUMN IF NOT EXISTS fnumber VARCHAR(100);
ALTER TABLE t_meta_entitydesign ADD COLUMN IF NOT EXISTS fbizappid VARCHAR(64);
ALTER TABLE t_meta_entitydesign ADD COLUMN IF NOT EXISTS fmodeltype VARCHAR(100);
ALTER TABLE t_meta_entitydesign ADD COLUMN IF NOT EXISTS fisv VARCHAR(100);
ALTER TABLE t_meta_entitydesign ADD COLUMN IF NOT EXISTS fdata CLOB;
