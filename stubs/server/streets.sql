-- The stand-in server's own data: the Ashanti places (not shipped) and the streets of both regions.
CREATE TABLE IF NOT EXISTS Streets (Name TEXT NOT NULL, Latitude REAL NOT NULL, Longitude REAL NOT NULL);
INSERT INTO Places VALUES ('Kejetia Market', 'Kejetia Road', 'Ashanti', 'Kumasi Metropolitan', 'ADUM', 6.694291, -1.621838);
INSERT INTO Places VALUES ('Adum Post Office', 'Kejetia Road', 'Ashanti', 'Kumasi Metropolitan', 'ADUM', 6.683995, -1.62177);
INSERT INTO Places VALUES ('Prempeh Assembly Hall', 'Kejetia Road', 'Ashanti', 'Kumasi Metropolitan', 'ADUM', 6.695747, -1.613448);
INSERT INTO Places VALUES ('Kumasi Central Mosque', 'Kejetia Road', 'Ashanti', 'Kumasi Metropolitan', 'ADUM', 6.698756, -1.616711);
INSERT INTO Places VALUES ('Manhyia Palace Museum', 'Prempeh II Street', 'Ashanti', 'Kumasi Metropolitan', 'ADUM', 6.683717, -1.625828);
INSERT INTO Streets VALUES ('Mortuary Road', 5.545, -0.295);
INSERT INTO Streets VALUES ('Dansoman High Street', 5.552, -0.287);
INSERT INTO Streets VALUES ('Winneba Road', 5.548, -0.272);
INSERT INTO Streets VALUES ('Abossey Okai Road', 5.556, -0.265);
INSERT INTO Streets VALUES ('Ring Road West', 5.565, -0.295);
INSERT INTO Streets VALUES ('Lapaz Road', 5.574, -0.287);
INSERT INTO Streets VALUES ('Darkuman Road', 5.566, -0.272);
INSERT INTO Streets VALUES ('Kwashieman Street', 5.576, -0.265);
INSERT INTO Streets VALUES ('Prempeh II Street', 6.685, -1.625);
INSERT INTO Streets VALUES ('Kejetia Road', 6.695, -1.615);
