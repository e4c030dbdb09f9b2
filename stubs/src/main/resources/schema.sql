-- Tables that given SQL names and no entity of entities.txt holds; only the columns that SQL uses.
-- Add new tables at the END of this file (it merges line by line).
CREATE TABLE IF NOT EXISTS t_meta_opbizruleset (fentitynumber VARCHAR(100), fopbizruleid VARCHAR(64), fopkey VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_bd_flexdata (fid BIGINT PRIMARY KEY, fentity VARCHAR(100), fflextypeid INT, fvaluekey VARCHAR);
CREATE TABLE IF NOT EXISTS T_INT_CURRENCYEXRULE (fid BIGINT PRIMARY KEY, FINDIRECTEXRATE CHAR(1));
-- bill types: the workflow rows of a bill type
CREATE TABLE IF NOT EXISTS t_bas_billtypews (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fbegindate TIMESTAMP, fenddate TIMESTAMP, fisdefaultbf CHAR(1));
-- Developer portal and git: runtime app texts and menus, and the designs the plug-in search reads.
CREATE TABLE IF NOT EXISTS t_meta_appruntime_l (fpkid VARCHAR(64) PRIMARY KEY, fappid VARCHAR(100), flocaleid VARCHAR(16), fname VARCHAR);
CREATE TABLE IF NOT EXISTS t_meta_menuruntime (fid VARCHAR(64) PRIMARY KEY, fappid VARCHAR(100), fnumber VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_meta_formdesign (fid VARCHAR(64) PRIMARY KEY);
ALTER TABLE t_meta_formdesign ADD COLUMN IF NOT EXISTS fnumber VARCHAR(100);
ALTER TABLE t_meta_formdesign ADD COLUMN IF NOT EXISTS fbizappid VARCHAR(64);
-- Permission: what the permission helper's SQL reads, and the permission stand-in's own item and role tables.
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
ALTER TABLE t_meta_entitydesign ADD COLUMN IF NOT EXISTS fdata CLOB;
CREATE TABLE IF NOT EXISTS T_META_BIZEXTPLUGIN (FPKID VARCHAR(64) PRIMARY KEY, FID VARCHAR(64), FPLUGINCLASS VARCHAR(200));
CREATE TABLE IF NOT EXISTS T_META_BIZEXTCASE (FID VARCHAR(64) PRIMARY KEY, FOBJECTTYPE VARCHAR(100), FBIZAPPID VARCHAR(64));
CREATE TABLE IF NOT EXISTS T_WARN_EARLYWARN (FID VARCHAR(64) PRIMARY KEY, FDATA CLOB, FDATASOURCEID VARCHAR(100), FBIZAPPID VARCHAR(64));
CREATE TABLE IF NOT EXISTS T_BOTP_ConvertRule (fid VARCHAR(64) PRIMARY KEY, fdata CLOB, fsourceentitynumber VARCHAR(100), fbizappid VARCHAR(64));
CREATE TABLE IF NOT EXISTS t_svc_printmeta (fid VARCHAR(64) PRIMARY KEY, fdata CLOB, fbillformid VARCHAR(100), fbizappid VARCHAR(64));
CREATE TABLE IF NOT EXISTS T_BAS_IMPORTTEMPLATE (fid VARCHAR(64) PRIMARY KEY, fplugin VARCHAR(500), fbizobject VARCHAR(100));
ALTER TABLE t_meta_entitydesign ADD COLUMN IF NOT EXISTS fmodeltype VARCHAR(100);
ALTER TABLE t_meta_entitydesign ADD COLUMN IF NOT EXISTS fisv VARCHAR(100);
ALTER TABLE t_meta_entitydesign ADD COLUMN IF NOT EXISTS fdata CLOB;
-- Metadata texts: translations of designer metadata, one row per metadata and language, texts as JSON
CREATE TABLE IF NOT EXISTS t_meta_formdesign_Term (fpkid VARCHAR(64) PRIMARY KEY, fid VARCHAR(64), fdata CLOB, flocaleid VARCHAR(16));
CREATE TABLE IF NOT EXISTS t_meta_entitydesign_Term (fpkid VARCHAR(64) PRIMARY KEY, fid VARCHAR(64), fdata CLOB, flocaleid VARCHAR(16));
CREATE TABLE IF NOT EXISTS t_meta_bizapp_Term (fpkid VARCHAR(64) PRIMARY KEY, fid VARCHAR(64), fdata CLOB, flocaleid VARCHAR(16));
-- Languages of the tenant database (InteServiceHelper.getAllLanguageForLoginByDb, inte stand-in)
CREATE TABLE IF NOT EXISTS T_INT_LANGUAGE (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE IF NOT EXISTS T_INT_EnabledLanguagenew (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), fisdefault CHAR(1), fenabledlang CHAR(1), fmultilang CHAR(1));
