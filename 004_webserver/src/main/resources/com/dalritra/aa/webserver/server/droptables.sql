DROP TABLE storage_arrays_metadata;
DROP TABLE storage_arrays;
DROP TABLE VERSION;
