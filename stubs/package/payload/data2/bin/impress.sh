#!/bin/sh
# Placeholder program: the presentation program of the application.
exec "$(dirname "$0")/app.sh" impress "$@"
