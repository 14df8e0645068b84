-- Tables and columns of the metadata database that the program reads and writes.
CREATE DATABASE IF NOT EXISTS onedata_v3;
USE onedata_v3;

-- Tasks: id, input JSON, end time, status (100 Success, 25 Failure), message
CREATE TABLE IF NOT EXISTS bdi_tbl_34 (
    bdi_attrib_560 INT PRIMARY KEY,
    bdi_attrib_562 TEXT,
    bdi_attrib_568 DATETIME,
    bdi_attrib_569 INT,
    bdi_attrib_572 TEXT
);

-- Email host: host, account id, password (Base64)
CREATE TABLE IF NOT EXISTS bdi_tbl_16 (
    bdi_attrib_115 TEXT,
    bdi_attrib_116 TEXT,
    bdi_attrib_117 TEXT
);

-- Requests
CREATE TABLE IF NOT EXISTS bdi_tbl_28 (
    bdi_attrib_422 INT PRIMARY KEY,
    bdi_attrib_400 INT,
    bdi_attrib_47 INT,
    bdi_attrib_440 INT,
    bdi_attrib_423 INT,
    bdi_attrib_342 INT,
    bdi_attrib_424 INT,
    bdi_attrib_425 TEXT,
    bdi_attrib_426 DATETIME,
    bdi_attrib_427 TEXT,
    bdi_attrib_428 TEXT,
    bdi_attrib_429 TEXT,
    bdi_attrib_430 TEXT,
    bdi_attrib_431 INT,
    bdi_attrib_432 DATETIME,
    bdi_attrib_433 DATETIME,
    bdi_attrib_441 DATETIME
);

-- Users: id, group, status, email, status note, active flag, domain
CREATE TABLE IF NOT EXISTS bdi_tbl_13 (
    bdi_attrib_47 INT,
    bdi_attrib_56 INT,
    bdi_attrib_58 INT,
    bdi_attrib_61 TEXT,
    bdi_attrib_69 TEXT,
    bdi_attrib_70 INT,
    bdi_attrib_83 TEXT
);

CREATE TABLE IF NOT EXISTS bdi_tbl_30 (
    bdi_attrib_440 INT,
    bdi_attrib_448 INT,
    bdi_attrib_464 TEXT
);

CREATE TABLE IF NOT EXISTS bdi_tbl_1071 (
    bdi_attrib_1099 INT,
    bdi_attrib_1713 INT,
    bdi_attrib_1719 TEXT
);

CREATE TABLE IF NOT EXISTS bdi_tbl_26 (
    bdi_attrib_342 INT,
    bdi_attrib_47 INT,
    bdi_attrib_388 INT,
    bdi_attrib_389 TEXT
);

CREATE TABLE IF NOT EXISTS bdi_tbl_15 (
    bdi_attrib_10 INT,
    bdi_attrib_47 INT,
    bdi_attrib_80 TEXT
);
