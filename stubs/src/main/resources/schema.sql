-- Tables that given SQL names and no entity of entities.txt holds; only the columns that SQL uses.
-- Add new tables at the END of this file (it merges line by line).
CREATE TABLE IF NOT EXISTS t_meta_opbizruleset (fentitynumber VARCHAR(100), fopbizruleid VARCHAR(64), fopkey VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_bd_flexdata (fid BIGINT PRIMARY KEY, fentity VARCHAR(100), fflextypeid INT, fvaluekey VARCHAR);
CREATE TABLE IF NOT EXISTS T_INT_CURRENCYEXRULE (fid BIGINT PRIMARY KEY, FINDIRECTEXRATE CHAR(1));
-- Permission (issue 3): what the permission helper's SQL reads, and the permission stand-in's own item and role tables.
CREATE TABLE IF NOT EXISTS t_perm_bizobjapp (fbizappid VARCHAR(64), fbizobjid VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_meta_entitydesign (fid VARCHAR(64) PRIMARY KEY);
ALTER TABLE t_meta_entitydesign ADD COLUMN IF NOT EXISTS fnumber VARCHAR(100);
ALTER TABLE t_meta_entitydesign ADD COLUMN IF NOT EXISTS fistemplate VARCHAR(1);
CREATE TABLE IF NOT EXISTS t_perm_functionperm (fentitytypeid VARCHAR(100), fdentitytypeid VARCHAR(64), fpermitemid VARCHAR(64));
CREATE TABLE IF NOT EXISTS t_perm_permitem (fid VARCHAR(64) PRIMARY KEY, fnumber VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_perm_permitem_l (fid VARCHAR(64), flocaleid VARCHAR(16), fname VARCHAR(200));
CREATE TABLE IF NOT EXISTS t_meta_mainentityinfo (fid VARCHAR(100) PRIMARY KEY);
ALTER TABLE t_meta_mainentityinfo ADD COLUMN IF NOT EXISTS fdentityid VARCHAR(64);
CREATE TABLE IF NOT EXISTS t_perm_role (fid VARCHAR(64) PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(200));
CREATE TABLE IF NOT EXISTS t_perm_rolefuncperm (froleid VARCHAR(64), fbizappid VARCHAR(64), fentitytypeid VARCHAR(100), fpermitemid VARCHAR(64));
CREATE TABLE IF NOT EXISTS t_perm_bizrole (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(200));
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
-- issue 10: languages of the tenant database (InteServiceHelper.getAllLanguageForLoginByDb, inte stand-in)
CREATE TABLE IF NOT EXISTS T_INT_LANGUAGE (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE IF NOT EXISTS T_INT_EnabledLanguagenew (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), fisdefault CHAR(1), fenabledlang CHAR(1), fmultilang CHAR(1));
