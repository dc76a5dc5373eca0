// Stand-in for the server's SplittableFileInputStream: marks a stream a parser may read without buffering (this host makes none).
package com.qualara.ae.datacompressordef;

public interface SplittableFileInputStream {
}
