-- Postcodes of the Ashanti (adb.sqlite, fetched by OfflineDownload) region database. District, Region and PostCodeName are written in plain text
-- here; the build command encrypts them. PostCodeGeo: X is the latitude, Y the longitude.
CREATE TABLE IF NOT EXISTS PostCodes (PostCodeAsaase TEXT PRIMARY KEY, District TEXT NOT NULL, Region TEXT NOT NULL, PostCodeName TEXT NOT NULL, PostCodeGeo TEXT NOT NULL);
INSERT INTO PostCodes VALUES ('AK039', 'Kumasi Metropolitan', 'Ashanti', 'Adum', 'POLYGON((6.68 -1.63, 6.7000001 -1.63, 6.7000001 -1.6099999, 6.68 -1.6099999, 6.68 -1.63))');
