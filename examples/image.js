// Example app script for the start command (see README): the app writes a 200x100 PNG to its files and an
// Image2 shows it from that path. The file is decoded off the UI thread (BitmapLoadTask) and, once the view has
// its 50dp x 50dp size, read again and fitted to it (100x50 covers 50x50).
var png = voltmx.convertToRawBytes("iVBORw0KGgoAAAANSUhEUgAAAMgAAABkCAIAAABM5OhcAAAAzElEQVR42u3SMQ0AAAgEsVeCTiQiCxMMDE2q4HKpHjgXCTAWxsJYYCyMhbHAWBgLY4GxMBbGAmNhLIwFxsJYGAuMhbEwFhgLY2EsMBbGwlhgLIyFscBYGAtjgbEwFsYCY2EsjAXGwlgYC4yFsTAWGAtjYSwwFsbCWGAsjIWxwFgYC2OBsTAWxgJjYSyMBcbCWBgLjIWxMBYYC2NhLDAWxsJYYCyMhbHAWBgLY4GxMBbGAmNhLIyFsVTAWBgLY4GxMBbGAmNhLIwFxuK3BRyi1fdAdyiHAAAAAElFTkSuQmCC");
var file = voltmx.io.FileSystem.getFile(voltmx.io.FileSystem.getDataDirectoryPath() + "/photo.png");
file.createFile();
file.write(png);
var form = new voltmx.ui.Form({id: "frmImage"});
var image = new voltmx.ui.Image2({id: "imgPhoto", src: file.fullPath, width: "50dp", height: "50dp"});
form.add(image);
form.show();
print("image from " + file.name);
