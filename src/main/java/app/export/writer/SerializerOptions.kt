package app.export.writer

/**
 * What one project export shares between its writers: the ids of its configurations
 * ([ConfigurationIds]), which is all the writers read.
 */
class SerializerOptions : ConfigurationIds()
