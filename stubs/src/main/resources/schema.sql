-- Tables that given SQL names and no entity of entities.txt holds; only the columns that SQL uses.
-- Add new tables at the END of this file (it merges line by line).
CREATE TABLE IF NOT EXISTS t_meta_opbizruleset (fentitynumber VARCHAR(100), fopbizruleid VARCHAR(64), fopkey VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_bd_flexdata (fid BIGINT PRIMARY KEY, fentity VARCHAR(100), fflextypeid INT, fvaluekey VARCHAR);
-- bill types (issue 11): the workflow rows of a bill type
CREATE TABLE IF NOT EXISTS t_bas_billtypews (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fbegindate TIMESTAMP, fenddate TIMESTAMP, fisdefaultbf CHAR(1));
