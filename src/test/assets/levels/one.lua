loadedFrom = "assets"
return "one"
