/*
 * Exception whose message reports the tag size that was exceeded.
 */
package app.animation

class TagMemoryException(tagSize: Int) :
    Exception(
        String.format(
            "Tag memory size exceeded. Tag size:%d.",
            tagSize
        )
    ) {

}
