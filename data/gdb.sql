-- Postcodes of the Greater Accra (gdb.sqlite, shipped) region database. District, Region and PostCodeName are written in plain text
-- here; the build command encrypts them. PostCodeGeo: X is the latitude, Y the longitude.
CREATE TABLE IF NOT EXISTS PostCodes (PostCodeAsaase TEXT PRIMARY KEY, District TEXT NOT NULL, Region TEXT NOT NULL, PostCodeName TEXT NOT NULL, PostCodeGeo TEXT NOT NULL);
INSERT INTO PostCodes VALUES ('GA123', 'Ablekuma South', 'Greater Accra', 'Dansoman', 'POLYGON((5.54 -0.3, 5.5600001 -0.3, 5.5600001 -0.2799999, 5.54 -0.2799999, 5.54 -0.3))');
INSERT INTO PostCodes VALUES ('GA124', 'Ablekuma Central', 'Greater Accra', 'Mataheko', 'POLYGON((5.54 -0.28, 5.5600001 -0.28, 5.5600001 -0.2599999, 5.54 -0.2599999, 5.54 -0.28))');
INSERT INTO PostCodes VALUES ('GA125', 'Ablekuma North', 'Greater Accra', 'Odorkor', 'POLYGON((5.56 -0.3, 5.5800001 -0.3, 5.5800001 -0.2799999, 5.56 -0.2799999, 5.56 -0.3))');
INSERT INTO PostCodes VALUES ('GA126', 'Okaikwei South', 'Greater Accra', 'Darkuman', 'POLYGON((5.56 -0.28, 5.5800001 -0.28, 5.5800001 -0.2599999, 5.56 -0.2599999, 5.56 -0.28))');
