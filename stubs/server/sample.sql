-- The sample photo database that the start launcher builds into www/FROMIS/Fromis.db.
-- MyTable: url holds the encoded media key (16 characters; the app decodes it), date is yymmdd,
-- cr the account. Rows stand newest first, as the main screen's "date (count)" titles expect.
CREATE TABLE MyTable (url TEXT, date TEXT, cr TEXT, main INTEGER, flag INTEGER, result INTEGER);
INSERT INTO MyTable VALUES ('aABCDEFGHIJKLMNO', '261210', 'sample_one', 2, 1, 1);
INSERT INTO MyTable VALUES ('bPQRSTUVWXYZabcK', '261210', 'sample_two', 2, 1, 2);
INSERT INTO MyTable VALUES ('cdefghijklmnopqJ', '261201', 'sample_one', 3, 0, 0);
INSERT INTO MyTable VALUES ('drstuvwxyz01234Z', '261120', 'sample_three', 2, 1, 1);
-- SubTable: the server's address 127.0.0.1:8765, each part scaled as PhotoPageFragment.getIp
-- divides it out (127 * 14, 0 * 12, 0 * 8, 1 * 16, 8765 * 20).
CREATE TABLE SubTable (id INTEGER PRIMARY KEY, ip1 INTEGER, ip2 INTEGER, ip3 INTEGER, ip4 INTEGER, port INTEGER);
INSERT INTO SubTable VALUES (1, 1778, 0, 0, 16, 175300);
