/*
 * Declares a pollable sample source: readiness, error rethrow, reading samples into buffers, and
 * skipping.
 */
package unnamed;

interface SampleReader
{
    boolean isReady();
    
    void maybeThrowError();
    
    int readData(final SeekTable holder, final SampleBuffer buffer, final int flags);
    
    int skipData(final long position);
}
