#!/bin/sh
# Placeholder program: the spreadsheet of the application.
exec "$(dirname "$0")/app.sh" calc "$@"
