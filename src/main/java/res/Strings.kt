package res

typealias Strings = com.lanmetra.thechurchapp.R.string
