-- Tables that given SQL names and no entity of entities.txt holds; only the columns that SQL uses.
-- Add new tables at the END of this file (it merges line by line).
CREATE TABLE IF NOT EXISTS t_meta_opbizruleset (fentitynumber VARCHAR(100), fopbizruleid VARCHAR(64), fopkey VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_bd_flexdata (fid BIGINT PRIMARY KEY, fentity VARCHAR(100), fflextypeid INT, fvaluekey VARCHAR);
-- issue 10: languages of the tenant database (InteServiceHelper.getAllLanguageForLoginByDb, inte stand-in)
CREATE TABLE IF NOT EXISTS T_INT_LANGUAGE (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE IF NOT EXISTS T_INT_EnabledLanguagenew (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), fisdefault CHAR(1), fenabledlang CHAR(1), fmultilang CHAR(1));
