#!/bin/sh
# Placeholder program: the PDF reader of the application.
exec "$(dirname "$0")/app.sh" pdf "$@"
