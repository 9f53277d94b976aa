/*
 * Orders chat rooms newest first by timeMillis; for example 2000 sorts before 1000, and equal
 * times return 0.
 */
package id.dorvetor.tell.ui.activity.content

import id.dorvetor.tell.model.ChatRoomModel

object ChatRoomTimeComparator : Comparator<ChatRoomModel> {
    override fun compare(left: ChatRoomModel, right: ChatRoomModel): Int {
        return when {
            left.timeMillis < right.timeMillis -> 1
            left.timeMillis > right.timeMillis -> -1
            else -> 0
        }
    }
}
