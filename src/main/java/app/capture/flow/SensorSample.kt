package app.capture.flow

import org.ejml.data.DMatrixRMaj

/**
 * One sensor reading as a 3x1 column ([a], the name its readers use) and the time it was taken,
 * in nanoseconds.
 */
class SensorSample(@JvmField val a: DMatrixRMaj = DMatrixRMaj(3, 1), var timestamp: Long = 0L)
