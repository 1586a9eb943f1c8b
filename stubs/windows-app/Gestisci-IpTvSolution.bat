#!/bin/sh
# Stand-in for the management script of the Windows app project, in POSIX sh: the stand-in
# cmd.exe runs it with sh. It does the file work of each action under $HOME, appends its lines
# to the log that IpTvManager reads and ends every run with "=== FINE ===".
azione=$1
sorgente="$(cd "$(dirname "$0")" && pwd)/IpTvSolution.exe"
app="$HOME/AppData/Local/IpTvSolution"
log="$HOME/Desktop/Progetto TV/gestione-iptv-esito.txt"
mkdir -p "$(dirname "$log")"

scrivi() { echo "$1" >> "$log"; }

# Copies the program file into the app folder; any other file there (the settings) stays.
copia() {
    if cp "$sorgente" "$app/IpTvSolution.exe"; then
        scrivi "$1: copiato IpTvSolution.exe in $app"
    else
        scrivi "ERRORE: impossibile copiare $sorgente in $app"
    fi
}

scrivi "Azione: $azione ($(date '+%d/%m/%Y %H:%M:%S'))"
case "$azione" in
    install)
        mkdir -p "$app"
        copia "Installazione" ;;
    repair)
        if [ -d "$app" ]; then
            copia "Riparazione (impostazioni conservate)"
        else
            scrivi "ERRORE: applicazione non installata in $app"
        fi ;;
    update)
        if [ ! -d "$app" ]; then
            scrivi "ERRORE: applicazione non installata in $app"
        elif cmp -s "$sorgente" "$app/IpTvSolution.exe"; then
            scrivi "Aggiornamento: $app contiene già l'ultima versione"
        else
            copia "Aggiornamento"
        fi ;;
    uninstall)
        if [ -d "$app" ]; then
            rm -rf "$app"
            scrivi "Disinstallazione: rimossa la cartella $app"
        else
            scrivi "Disinstallazione: nessuna installazione trovata in $app"
        fi ;;
    *)
        scrivi "ERRORE: azione sconosciuta '$azione'" ;;
esac
scrivi "=== FINE ==="
