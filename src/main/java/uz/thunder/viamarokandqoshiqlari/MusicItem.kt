/*
 * Holds one row's display data: song name, musician, duration text and an image resource ID.
 */
package uz.thunder.viamarokandqoshiqlari

data class MusicItem(
        var tvmusicname:String = "",
        var tvmusicianname: String = "",
        var tvmusictime: String ="",
        var ivmusician: Int=0
)
