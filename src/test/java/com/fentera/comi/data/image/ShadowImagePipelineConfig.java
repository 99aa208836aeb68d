package com.fentera.comi.data.image;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Fresco's native parts (libimagepipeline.so and the native transcoder, built for Android only, can't load on
 * the JVM): the pipeline keeps encoded images in Fresco's own Java buffer memory chunks instead.
 * Registered in robolectric.properties.
 */
@Implements(ImagePipelineConfig.class)
public class ShadowImagePipelineConfig {
    @Implementation
    protected int getMemoryChunkType() {
        return MemoryChunkType.BUFFER_MEMORY;
    }

    /** Fresco's Java transcoder, as the native one isn't served either. */
    @Implementation
    protected Integer getImageTranscoderType() {
        return 1; // 1: the Java transcoder (0: the native one)
    }
}
